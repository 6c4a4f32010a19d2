/*
 * Plain holder for one on-screen period. TimeRangeView reads its startTime, endTime and color to
 * place and paint it.
 */
package com.zallavia.main.ui.device.workmode.bean;

/**
 * A period shown on screen: its times ("HH:mm"), the colour it is drawn in and its kind
 * (0 peak/charge, 1 valley/discharge).
 */
public class TimeRangeBean {
    private String startTime;
    private String endTime;
    private int color;
    private int timeType;
    /**
     * The four-argument constructor does not set this, so it stays null until setValue is called.
     */
    private String value;

    /**
     * Leaves both strings and value null, and color and timeType at 0.
     */
    public TimeRangeBean() {
    }

    public TimeRangeBean(String startTime, String endTime, int color, int timeType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;
        this.timeType = timeType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
