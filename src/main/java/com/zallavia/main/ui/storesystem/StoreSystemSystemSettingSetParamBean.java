/*
 * Serializable request body for one system control command, carrying the command id, the target
 * device's type and index, and one entry per point. Each entry holds its param id, the value as
 * text, its edit type and a list of BaseSelectText options. Every field is a boxed or reference
 * type, so any of them is null until set, and the getters return it unchanged.
 */
package com.zallavia.main.ui.storesystem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One command written with /app/setSystemCtrlData: the command, the device it goes to and the value
 * of each of its points.
 */
public class StoreSystemSystemSettingSetParamBean implements Serializable {

    private Integer cmd_id;
    /**
     * Type and index together name the device the command is sent to.
     */
    private Integer dev_type;
    private Integer dev_index;
    /**
     * Holds one entry per point of the command and is null until set.
     */
    private ArrayList<StoreSystemSystemSettingSetParamData> param_info;

    public Integer getCmd_id() {
        return cmd_id;
    }

    public void setCmd_id(Integer cmd_id) {
        this.cmd_id = cmd_id;
    }

    public Integer getDev_type() {
        return dev_type;
    }

    public void setDev_type(Integer dev_type) {
        this.dev_type = dev_type;
    }

    public Integer getDev_index() {
        return dev_index;
    }

    public void setDev_index(Integer dev_index) {
        this.dev_index = dev_index;
    }

    public ArrayList<StoreSystemSystemSettingSetParamData> getParam_info() {
        return param_info;
    }

    public void setParam_info(ArrayList<StoreSystemSystemSettingSetParamData> param_info) {
        this.param_info = param_info;
    }

    /**
     * Also Serializable, so serializing the request serializes every entry of param_info.
     */
    public static class StoreSystemSystemSettingSetParamData implements Serializable {

        private Integer param_id;
        /**
         * Kept as a string for every edit type, numeric values included.
         */
        private String param_value;
        private Integer edit_type;
        private ArrayList<BaseSelectText> select_text;

        public Integer getParam_id() {
            return param_id;
        }

        public void setParam_id(Integer param_id) {
            this.param_id = param_id;
        }

        public String getParam_value() {
            return param_value;
        }

        public void setParam_value(String param_value) {
            this.param_value = param_value;
        }

        public Integer getEdit_type() {
            return edit_type;
        }

        public void setEdit_type(Integer edit_type) {
            this.edit_type = edit_type;
        }

        public ArrayList<BaseSelectText> getSelect_text() {
            return select_text;
        }

        public void setSelect_text(ArrayList<BaseSelectText> select_text) {
            this.select_text = select_text;
        }
    }
}
