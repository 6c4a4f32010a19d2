package com.zallavia.main.ui.station.chart;

import android.content.Context;

/** Marker that always shows the point's x label (its time) above the value. */
public class ChartMarkerWithXDataView extends ChartMarkerView {

    public ChartMarkerWithXDataView(Context context, String title, int dotRes) {
        super(context, title, dotRes, "kW");
        setShowX(true);
    }
}
