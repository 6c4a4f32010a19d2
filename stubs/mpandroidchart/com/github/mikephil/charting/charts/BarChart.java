// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: a bar chart; several data sets can be grouped side by side.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    /** The x range takes in half a bar on each side so the outer bars show whole. */
    @Override
    protected void calcMinMax() {
        // This stub always pads the x range by half a bar. MPAndroidChart pads it only when fit
        // bars is enabled through setFitBars(true), and otherwise uses the plain data x range.
        float half = mData.getBarWidth() / 2f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    public BarData getBarData() {
        return mData;
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (mData == null) throw new RuntimeException("You need to set data for the chart before grouping bars.");
        mData.groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
    }

    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }
}
