// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: a y axis (left or right), with zero line and room above and below the data.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

public class YAxis extends AxisBase {
    public enum AxisDependency {LEFT, RIGHT}

    public enum YAxisLabelPosition {OUTSIDE_CHART, INSIDE_CHART}

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean mDrawZeroLine;
    private int mZeroLineColor = Color.GRAY;
    private float mZeroLineWidth = Utils.convertDpToPixel(1f);
    private boolean mInverted;
    private float mSpacePercentTop = 10f;
    private float mSpacePercentBottom = 10f;

    public YAxis(AxisDependency axis) {
        mAxisDependency = axis;
        mYOffset = 0f;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    public YAxisLabelPosition getPosition() {
        return mPosition;
    }

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public int getZeroLineColor() {
        return mZeroLineColor;
    }

    public void setZeroLineColor(int color) {
        mZeroLineColor = color;
    }

    public float getZeroLineWidth() {
        return mZeroLineWidth;
    }

    /** In dp. */
    public void setZeroLineWidth(float width) {
        mZeroLineWidth = Utils.convertDpToPixel(width);
    }

    /** true fixes the minimum at 0, false lets the data decide it again. */
    public void setStartAtZero(boolean startAtZero) {
        if (startAtZero) setAxisMinimum(0f);
        else resetAxisMinimum();
    }

    public boolean isInverted() {
        return mInverted;
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    /** Leaves 10% of the data range free above and below the data, where no fixed bound is set. */
    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            max += 1f;
            min -= 1f;
            range = 2f;
        }
        if (!mCustomAxisMin) min -= range / 100f * mSpacePercentBottom;
        if (!mCustomAxisMax) max += range / 100f * mSpacePercentTop;
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
        computeAxisValues();
    }
}
