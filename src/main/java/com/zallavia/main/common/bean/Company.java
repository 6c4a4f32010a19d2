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
    private int isOpen;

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
}
