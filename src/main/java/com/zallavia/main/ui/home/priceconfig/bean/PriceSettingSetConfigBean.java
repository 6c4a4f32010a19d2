/*
 * Holds one period while the price screens edit it, as plain getters and setters with no logic.
 * The outer bean has the period's start, end and price, an editComplete flag and a list of
 * PriceSettingData children for its inner periods or steps; each child adds an int color and the
 * isHigher flag.
 */
package com.zallavia.main.ui.home.priceconfig.bean;

import java.util.ArrayList;

/**
 * One period as the price screens edit it: its range (start/end), price and inner
 * periods or steps.
 */
public class PriceSettingSetConfigBean {

    private String start;
    private String end;
    private String price;
    /**
     * False until set; it is read through getEditComplete rather than an is-prefixed getter.
     */
    private boolean editComplete;
    /**
     * Declared as ArrayList rather than List, and null until setData is called.
     */
    private ArrayList<PriceSettingData> data;

    public String getStart() { return start; }
    public void setStart(String start) { this.start = start; }
    public String getEnd() { return end; }
    public void setEnd(String end) { this.end = end; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public boolean getEditComplete() { return editComplete; }
    public void setEditComplete(boolean editComplete) { this.editComplete = editComplete; }
    public ArrayList<PriceSettingData> getData() { return data; }
    public void setData(ArrayList<PriceSettingData> data) { this.data = data; }

    /** An inner period (HHmm) or step with its price; isHigher marks the open-ended last step. */
    public static class PriceSettingData {
        private String innerStart;
        private String innerEnd;
        private String price;
        /**
         * Plain int color value, 0 until set.
         */
        private int color;
        /**
         * The accessors are isHigher/setHigher, so bean tools see this property as higher.
         */
        private boolean isHigher;

        public String getInnerStart() { return innerStart; }
        public void setInnerStart(String innerStart) { this.innerStart = innerStart; }
        public String getInnerEnd() { return innerEnd; }
        public void setInnerEnd(String innerEnd) { this.innerEnd = innerEnd; }
        public String getPrice() { return price; }
        public void setPrice(String price) { this.price = price; }
        public int getColor() { return color; }
        public void setColor(int color) { this.color = color; }
        public boolean isHigher() { return isHigher; }
        public void setHigher(boolean higher) { isHigher = higher; }
    }
}
