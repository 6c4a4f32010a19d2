package com.zallavia.main.ui.storesystem;

import java.io.Serializable;

/**
 * Delivery status of one command: cmdstatus 1 once the device answered, code 0 on success and the
 * device's text otherwise.
 */
public class CmdStatusBean implements Serializable {

    private Integer cmd_id;
    private Integer cmdstatus;
    private Integer code;
    private String name;

    public Integer getCmd_id() {
        return cmd_id;
    }

    public void setCmd_id(Integer cmd_id) {
        this.cmd_id = cmd_id;
    }

    public Integer getCmdstatus() {
        return cmdstatus;
    }

    public void setCmdstatus(Integer cmdstatus) {
        this.cmdstatus = cmdstatus;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
