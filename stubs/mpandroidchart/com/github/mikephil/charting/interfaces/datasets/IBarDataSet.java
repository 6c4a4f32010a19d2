// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
    boolean isStacked();

    int getStackSize();

    int getBarBorderColor();

    float getBarBorderWidth();

    int getBarShadowColor();

    int getHighLightAlpha();

    int getHighLightColor();
}
