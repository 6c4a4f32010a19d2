/*
 * Uses "kW" as the value unit unless the four-argument constructor passes another. setNoteText
 * overwrites the inherited title, turning null into "", and takes effect from the next
 * refreshContent.
 */
package com.zallavia.main.ui.station.chart;

import android.content.Context;

/** Marker of station power charts; setNoteText replaces its title. */
public class ChartMarkerWithDataView extends ChartMarkerView {

    public ChartMarkerWithDataView(Context context, String title, int dotRes) {
        this(context, title, dotRes, "kW");
    }

    public ChartMarkerWithDataView(Context context, String title, int dotRes, String unit) {
        super(context, title, dotRes, unit);
    }

    public void setNoteText(String note) {
        title = note == null ? "" : note;
    }
}
