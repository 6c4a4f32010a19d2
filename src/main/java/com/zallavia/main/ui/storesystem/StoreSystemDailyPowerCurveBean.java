/*
 * Holds the daily curve as a list of records whose values field stays a raw JSON string.
 * StoreSystemDailyPowerCurveDataValues is shaped to take that string when it is parsed on its own,
 * and it yields the series lists.
 */
package com.zallavia.main.ui.storesystem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The cabinet's daily power curve: one record per time point, its values a JSON object keyed by
 * series ("2" system power, "3" gateway power).
 */
public class StoreSystemDailyPowerCurveBean implements Serializable {

    /**
     * Stays null when the response carries no result.
     */
    private ArrayList<StoreSystemDailyPowerCurveData> result;

    public ArrayList<StoreSystemDailyPowerCurveData> getResult() {
        return result;
    }

    public void setResult(ArrayList<StoreSystemDailyPowerCurveData> result) {
        this.result = result;
    }

    public static class StoreSystemDailyPowerCurveData implements Serializable {

        private Integer id;
        private String time_f;
        /**
         * This is kept as a String, not a nested object, so the keyed series take a second parsing
         * step.
         */
        private String values;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getTime_f() {
            return time_f;
        }

        public void setTime_f(String time_f) {
            this.time_f = time_f;
        }

        public String getValues() {
            return values;
        }

        public void setValues(String values) {
            this.values = values;
        }
    }

    /**
     * It has no setters, so only Gson filling its fields sets the lists; a series whose key is
     * absent stays null.
     */
    public static class StoreSystemDailyPowerCurveDataValues implements Serializable {

        @SerializedName("2")
        private List<String> system;
        @SerializedName("3")
        private List<String> gateway;

        /**
         * The getters are named after the keys, not the fields: get2 returns the system series and
         * get3 the gateway series.
         */
        public List<String> get2() {
            return system;
        }

        public List<String> get3() {
            return gateway;
        }
    }
}
