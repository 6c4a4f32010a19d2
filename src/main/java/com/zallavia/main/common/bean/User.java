/*
 * Holds the signed-in user's profile as plain fields, each with one getter and one setter. Nothing
 * here validates or derives a value: an unset String reads null and an unset int reads 0.
 */
package com.zallavia.main.common.bean;

/**
 * The signed-in user's profile.
 */
public class User {

    private String userName;
    private String headerImgUrl;
    private String timeZone;
    private String mobile;
    private String countryCode;
    private String email;
    /**
     * Kept as a string; no date format is parsed or checked here.
     */
    private String birthday;
    private String currencyType;
    /**
     * An int code, with sexRemark beside it as text; the two are set separately and nothing keeps
     * them in step.
     */
    private int sex;
    private String sexRemark;
    /**
     * Held as a String, so compare ids with equals, not ==.
     */
    private String companyId;
    private String companyName;
    /**
     * An int rather than a boolean; unset, it reads 0.
     */
    private int isAdmin;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getHeaderImgUrl() { return headerImgUrl; }
    public void setHeaderImgUrl(String headerImgUrl) { this.headerImgUrl = headerImgUrl; }
    public String getTimeZone() { return timeZone; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getCurrencyType() { return currencyType; }
    public void setCurrencyType(String currencyType) { this.currencyType = currencyType; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public String getSexRemark() { return sexRemark; }
    public void setSexRemark(String sexRemark) { this.sexRemark = sexRemark; }
    public String getCompanyId() { return companyId; }
    public void setCompanyId(String companyId) { this.companyId = companyId; }
    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public int getIsAdmin() { return isAdmin; }
    public void setIsAdmin(int isAdmin) { this.isAdmin = isAdmin; }
}
