/*
 * Fills a chart marker each time the chart calls refreshContent for a highlighted entry. Text
 * comes from the ChartDataBean carried in the entry's data, falling back to the entry's own x and
 * y run through format. Subclasses change the value line by overriding valueOf. Title, unit and
 * xUnit are never null, because the constructor and setters turn null into "".
 */
package com.zallavia.main.ui.station.chart;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.hjq.demo.R;
import com.zallavia.main.ui.station.bean.ChartDataBean;

import java.util.Locale;

/**
 * Marker of a highlighted chart point: a dot in the series' drawable, the title (or, when custom,
 * the point's own note), the value with its unit and, when showX, the x label with its unit.
 */
public class ChartMarkerView extends MarkerView {
    protected final TextView tvX;
    protected final TextView tvTitle;
    protected final TextView tvValue;
    protected String title;
    protected String unit;
    protected String xUnit = "";
    /**
     * Public and off by default. Only when it is set does refreshContent prefer a non-empty bean
     * note over title.
     */
    public boolean custom = false;
    private boolean showX = false;

    public ChartMarkerView(Context context, String title, int dotRes, String unit) {
        super(context, R.layout.layout_station_chart_marker);
        tvX = findViewById(R.id.tv_station_marker_x);
        tvTitle = findViewById(R.id.tv_station_marker_title);
        tvValue = findViewById(R.id.tv_station_marker_value);
        findViewById(R.id.v_station_marker_dot).setBackgroundResource(dotRes);
        this.title = title == null ? "" : title;
        this.unit = unit == null ? "" : unit;
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
    }

    public void setxUnit(String xUnit) {
        this.xUnit = xUnit == null ? "" : xUnit;
    }

    public boolean isShowX() {
        return showX;
    }

    public void setShowX(boolean showX) {
        this.showX = showX;
    }

    /** The value shown for an entry: the bean's value when the entry carries a ChartDataBean. */
    protected String valueOf(Entry e) {
        ChartDataBean bean = e.getData() instanceof ChartDataBean ? (ChartDataBean) e.getData() : null;
        // Used when the entry has no bean or the bean's value is null. For example, a y of 3.0
        // shows as "3".
        return bean != null && bean.getValue() != null ? bean.getValue() : format(e.getY());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        ChartDataBean bean = e.getData() instanceof ChartDataBean ? (ChartDataBean) e.getData() : null;
        tvTitle.setText(custom && bean != null && !TextUtils.isEmpty(bean.getNote()) ? bean.getNote() : title);
        tvValue.setText(valueOf(e) + unit);
        tvX.setVisibility(showX ? View.VISIBLE : View.GONE);
        // The label text is set even while hidden, from the bean's time or else the formatted x.
        tvX.setText((bean != null && bean.getTime() != null ? bean.getTime() : format(e.getX())) + xUnit);
        // MarkerView's refreshContent measures and lays out the view, so it runs after the texts
        // are set and sizes the marker to them.
        super.refreshContent(e, highlight);
    }

    protected static String format(float value) {
        // Whole values drop their decimals and others keep two: 3.0 gives "3" and 1.5 gives
        // "1.50". Locale.ENGLISH keeps a dot as the decimal separator.
        return value == (long) value ? String.valueOf((long) value) : String.format(Locale.ENGLISH, "%.2f", value);
    }
}
