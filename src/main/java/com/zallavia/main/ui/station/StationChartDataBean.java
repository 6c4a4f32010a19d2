/*
 * Plain Java bean for one series of a station chart, read and written through getters and setters
 * with no checks; any field left unset stays null, including the point list.
 */
package com.zallavia.main.ui.station;

import com.zallavia.main.ui.station.bean.ChartDataBean;

import java.util.ArrayList;

/** One chart series: its name, its total with unit, the unit of its points and the points. */
public class StationChartDataBean {
    private String name;
    private String total;
    private String totalUnit;
    private String listUnit;
    private ArrayList<ChartDataBean> chartValue;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTotal() { return total; }
    public void setTotal(String total) { this.total = total; }
    public String getTotalUnit() { return totalUnit; }
    public void setTotalUnit(String totalUnit) { this.totalUnit = totalUnit; }
    public String getListUnit() { return listUnit; }
    public void setListUnit(String listUnit) { this.listUnit = listUnit; }
    /**
     * The getter returns the stored list itself, so adding to or clearing it through the getter
     * changes this bean.
     */
    public ArrayList<ChartDataBean> getChartValue() { return chartValue; }
    public void setChartValue(ArrayList<ChartDataBean> chartValue) { this.chartValue = chartValue; }
}
