// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: a bar series.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private int mBarBorderColor = Color.BLACK;
    private float mBarBorderWidth;
    private int mBarShadowColor = Color.rgb(215, 215, 215);
    private int mHighLightAlpha = 120;
    /**
     * Black in this stub, whereas an MPAndroidChart bar set, unless set otherwise, highlights in
     * rgb(255, 187, 115), the colour it inherits.
     */
    private int mHighLightColor = Color.BLACK;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public boolean isStacked() {
        return getStackSize() > 1;
    }

    public int getStackSize() {
        int size = 1;
        for (BarEntry e : mValues) if (e.getYVals() != null) size = Math.max(size, e.getYVals().length);
        return size;
    }

    public int getBarBorderColor() {
        return mBarBorderColor;
    }

    public void setBarBorderColor(int color) {
        mBarBorderColor = color;
    }

    public float getBarBorderWidth() {
        return mBarBorderWidth;
    }

    public void setBarBorderWidth(float width) {
        mBarBorderWidth = width;
    }

    public int getBarShadowColor() {
        return mBarShadowColor;
    }

    public int getHighLightAlpha() {
        return mHighLightAlpha;
    }

    public void setHighLightAlpha(int alpha) {
        mHighLightAlpha = alpha;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }
}
