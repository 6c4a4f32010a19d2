/*
 * Holds the company details as plain fields, set and read one by one through getters and setters;
 * no getter checks or derives anything. A field that was never set reads as null, or as 0 for
 * isOpen. The nested CompanyAdmin keeps the administrator's name and contacts in the same way.
 */
package com.zallavia.main.common.bean;

/**
 * The service company behind the account, with its contact details.
 */
public class Company {

    private String companyName;
    private String telephone;
    private String email;
    private String address;
    private String logoUrl;
    /**
     * Kept as an int, not a boolean, so an unset value reads 0 rather than 1.
     */
    private int isOpen;
    /**
     * The company-prefixed contact fields sit beside telephone, email and address. Each field is
     * stored and returned on its own, and nothing here copies one into another.
     */
    private String companyEmail;
    private String companyTelephone;
    private String companyAddress;
    private String countryCode;
    private String timeZone;
    private String currencyTypeDesc;
    /**
     * Null until set, so callers must check it before reading the admin's fields.
     */
    private CompanyAdmin companyAdmin;

    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public String getTelephone() { return telephone; }
    public void setTelephone(String telephone) { this.telephone = telephone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    /** 1: the company's own details are shown. */
    public int getIsOpen() { return isOpen; }
    public void setIsOpen(int isOpen) { this.isOpen = isOpen; }
    public String getCompanyEmail() { return companyEmail; }
    public void setCompanyEmail(String companyEmail) { this.companyEmail = companyEmail; }
    public String getCompanyTelephone() { return companyTelephone; }
    public void setCompanyTelephone(String companyTelephone) { this.companyTelephone = companyTelephone; }
    public String getCompanyAddress() { return companyAddress; }
    public void setCompanyAddress(String companyAddress) { this.companyAddress = companyAddress; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getTimeZone() { return timeZone; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public String getCurrencyTypeDesc() { return currencyTypeDesc; }
    public void setCurrencyTypeDesc(String currencyTypeDesc) { this.currencyTypeDesc = currencyTypeDesc; }
    /** The agent company's administrator account. */
    public CompanyAdmin getCompanyAdmin() { return companyAdmin; }
    public void setCompanyAdmin(CompanyAdmin companyAdmin) { this.companyAdmin = companyAdmin; }

    /**
     * Static nested, so it can be created without a Company and shares no state with one.
     */
    public static class CompanyAdmin {
        private String employeeName;
        private String email;
        private String telephone;
        private String countryCode;

        public String getEmployeeName() { return employeeName; }
        public void setEmployeeName(String employeeName) { this.employeeName = employeeName; }
        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getTelephone() { return telephone; }
        public void setTelephone(String telephone) { this.telephone = telephone; }
        public String getCountryCode() { return countryCode; }
        public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    }
}
