package com.zallavia.main.common.bean;

/**
 * One privilege the signed-in account holds, named by its code.
 */
public class Privilege {

    private String privilegeCode;

    public String getPrivilegeCode() { return privilegeCode; }
    public void setPrivilegeCode(String privilegeCode) { this.privilegeCode = privilegeCode; }
}
