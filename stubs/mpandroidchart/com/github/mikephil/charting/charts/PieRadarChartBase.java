// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: the base of round charts: rotation and the angle of a touch point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class PieRadarChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected float mRotationAngle = 270f;
    protected boolean mRotateEnabled = true;

    public PieRadarChartBase(Context context) {
        super(context);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mHighlightPerDragEnabled = false;
    }

    @Override
    protected void calcMinMax() {
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    /** Degrees clockwise from 3 o'clock where the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = ((angle % 360f) + 360f) % 360f;
    }

    public boolean isRotationEnabled() {
        return mRotateEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    /** The angle of (x, y) around (cx, cy), clockwise from 3 o'clock, 0..360. */
    public float getAngleForPoint(float x, float y, float cx, float cy) {
        double angle = Math.toDegrees(Math.atan2(y - cy, x - cx));
        return (float) ((angle % 360 + 360) % 360);
    }
}
