/*
 * Serializable holder for the cabinet home page's quick settings: a list of entries, each pairing
 * a settings_obj code with its value kept as a string.
 */
package com.zallavia.main.ui.storesystem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The quick settings of the cabinet home page: settings_obj 1 is power on/off, 2 the active power.
 */
public class StoreSystemShortSettingBean implements Serializable {

    private ArrayList<StoreSystemShortSettingData> settings_list;

    public ArrayList<StoreSystemShortSettingData> getSettings_list() {
        return settings_list;
    }

    public void setSettings_list(ArrayList<StoreSystemShortSettingData> settings_list) {
        this.settings_list = settings_list;
    }

    /**
     * Also Serializable, since serializing the outer bean serializes each entry of its list too.
     */
    public static class StoreSystemShortSettingData implements Serializable {

        /**
         * Boxed Integer, so an entry with no code set reads as null and matches neither 1 nor 2.
         */
        private Integer settings_obj;
        /**
         * Kept as a string for every setting kind, so a numeric power value arrives as text.
         */
        private String settings_val;

        public Integer getSettings_obj() {
            return settings_obj;
        }

        public void setSettings_obj(Integer settings_obj) {
            this.settings_obj = settings_obj;
        }

        public String getSettings_val() {
            return settings_val;
        }

        public void setSettings_val(String settings_val) {
            this.settings_val = settings_val;
        }
    }
}
