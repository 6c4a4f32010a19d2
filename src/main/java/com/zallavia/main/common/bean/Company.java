package com.zallavia.main.common.bean;

/**
 * The service company behind the account, with its contact details.
 */
public class Company {

    private String companyName;
    private String telephone;
    private String email;
    private String address;
    private boolean open;

    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public String getTelephone() { return telephone; }
    public void setTelephone(String telephone) { this.telephone = telephone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; }
}
