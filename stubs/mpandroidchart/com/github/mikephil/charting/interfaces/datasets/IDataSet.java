// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: what every data set offers to charts and renderers.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/**
 * Has no visibility flag, unlike the library's IDataSet with isVisible, so the renderers have no
 * way to skip a hidden set.
 */
public interface IDataSet<T extends Entry> {
    String getLabel();

    YAxis.AxisDependency getAxisDependency();

    List<Integer> getColors();

    int getColor();

    int getColor(int index);

    GradientColor getGradientColor();

    List<GradientColor> getGradientColors();

    GradientColor getGradientColor(int index);

    boolean isDrawValuesEnabled();

    boolean isDrawIconsEnabled();

    MPPointF getIconsOffset();

    boolean isHighlightEnabled();

    float getValueTextSize();

    int getValueTextColor();

    ValueFormatter getValueFormatter();

    float getFormSize();

    float getFormLineWidth();

    DashPathEffect getFormLineDashEffect();

    int getEntryCount();

    T getEntryForIndex(int index);

    int getEntryIndex(T e);

    /** The entry whose x is nearest to x (null when empty). */
    T getEntryForXValue(float x);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    void notifyDataSetChanged();

    boolean addEntry(T e);

    void setHighlightEnabled(boolean enabled);

    void setDrawValues(boolean enabled);

    void setValueTextSize(float size);

    void setValueTextColor(int color);

    void setValueFormatter(ValueFormatter formatter);
}
