package com.zallavia.main.ui.station.bean;

/**
 * One point of a chart: its x label (time), its value, the colour resource of its series and a note.
 */
public class ChartDataBean {
    private String time;
    private String value;
    private int color;
    private String note;

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
}
