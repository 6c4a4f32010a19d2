// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: an axis: its range (from the data unless fixed), label values, lines and formatter.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected ValueFormatter mAxisValueFormatter;
    protected int mLabelCount = 6;
    protected boolean mForceLabels;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled;
    protected boolean mCenterAxisLabels;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawLabels = true;
    protected int mAxisLineColor = Color.GRAY;
    protected int mGridColor = Color.GRAY;
    protected boolean mCustomAxisMin;
    protected boolean mCustomAxisMax;
    public float mAxisMinimum;
    public float mAxisMaximum;
    public float mAxisRange;
    /** Values the labels (and grid lines) are drawn at, worked out by computeAxisValues. */
    public float[] mEntries = new float[0];

    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = false;
    }

    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return mGranularityEnabled;
    }

    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - min);
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - mAxisMinimum);
    }

    public void resetAxisMinimum() {
        mCustomAxisMin = false;
    }

    public void resetAxisMaximum() {
        mCustomAxisMax = false;
    }

    public ValueFormatter getValueFormatter() {
        return mAxisValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        // With no formatter set, this stub formats the value itself, printing whole numbers
        // plainly and rounding others to two decimals, and getValueFormatter returns null. The
        // library's getValueFormatter instead creates a default axis formatter on demand.
        if (mAxisValueFormatter != null) return mAxisValueFormatter.getFormattedValue(value);
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(Math.round(value * 100) / 100f);
    }

    /** Sets the range from the data's minimum and maximum where no fixed bound is set. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (Math.abs(max - min) == 0f) {
            max = max + 1f;
            min = min - 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
        computeAxisValues();
    }

    /**
     * Forced labels: exactly labelCount values from minimum to maximum. Otherwise a round interval (1, 2, 2.5 or 5
     * times a power of ten, at least the granularity when it is enabled) gives about labelCount values.
     */
    protected void computeAxisValues() {
        float min = mAxisMinimum;
        float range = mAxisRange;
        int count = mLabelCount;
        if (count < 1 || range <= 0 || Float.isInfinite(range) || Float.isNaN(range)) {
            mEntries = new float[0];
            return;
        }
        if (mForceLabels) {
            float step = range / (count - 1);
            mEntries = new float[count];
            for (int i = 0; i < count; i++) mEntries[i] = min + step * i;
        } else {
            double raw = range / count;
            if (mGranularityEnabled && raw < mGranularity) raw = mGranularity;
            double mag = Math.pow(10, Math.floor(Math.log10(raw)));
            double norm = raw / mag;
            // The library's axis renderer only rounds range / labelCount to one significant digit
            // and lifts a leading digit above 5 to 10. Here the interval snaps to that ladder, so
            // a range of 7 with 6 labels gives raw 1.17, norm 1.17 and interval 2.
            double interval = (norm > 5 ? 10 : norm > 2.5 ? 5 : norm > 2 ? 2.5 : norm > 1 ? 2 : 1) * mag;
            if (mGranularityEnabled && interval < mGranularity) interval = mGranularity;
            double first = Math.ceil(min / interval) * interval;
            if (mCenterAxisLabels) first -= interval;
            int n = 0;
            for (double f = first; f <= mAxisMaximum + interval * 1e-6 && n < 100; f += interval) n++;
            mEntries = new float[n];
            for (int i = 0; i < n; i++) mEntries[i] = (float) (first + interval * i);
            if (mCenterAxisLabels) {
                for (int i = 0; i < n; i++) mEntries[i] += (float) (interval / 2);
            }
        }
    }
}
