package com.zallavia.main.common.bean;

/**
 * A dictionary entry from the server (e.g. a currency): its display name and its value.
 */
public class CommonItemEntity {
    private String name = "";
    private String val;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getVal() { return val; }
    public void setVal(String val) { this.val = val; }
}
