package com.zallavia.main.ui.storesystem;

import java.io.Serializable;

/**
 * A command whose delivery status is asked with /app/getDeviceCmdStatus.
 */
public class CheckCmdStatusDataBean implements Serializable {

    private Integer cmd_id;

    public Integer getCmd_id() {
        return cmd_id;
    }

    public void setCmd_id(Integer cmd_id) {
        this.cmd_id = cmd_id;
    }
}
