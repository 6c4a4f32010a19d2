package com.zallavia.main.ui.station.microgrip;

import com.hjq.demo.app.vm.base.BaseActionModel;

/**
 * Event of the micro-grid station screen; msg holds any payload and defaults to an empty string.
 */
public class MicroGridStationAction extends BaseActionModel {
    private final String action;
    private final Object msg;

    public MicroGridStationAction(String action) {
        this(action, "");
    }

    public MicroGridStationAction(String action, Object msg) {
        this.action = action;
        this.msg = msg;
    }

    public String getAction() {
        return action;
    }

    public Object getMsg() {
        return msg;
    }
}
