// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

public interface ILineDataSet extends IDataSet<Entry> {
    LineDataSet.Mode getMode();

    float getLineWidth();

    float getCubicIntensity();

    boolean isDrawCirclesEnabled();

    /**
     * The circle settings lack the library's circle-hole options, so circles are drawn solid.
     */
    int getCircleColor(int index);

    float getCircleRadius();

    boolean isDrawFilledEnabled();

    Drawable getFillDrawable();

    int getFillColor();

    int getFillAlpha();

    IFillFormatter getFillFormatter();

    boolean isVerticalHighlightIndicatorEnabled();

    boolean isHorizontalHighlightIndicatorEnabled();

    float getHighlightLineWidth();

    int getHighLightColor();

    DashPathEffect getDashPathEffectHighlight();
}
