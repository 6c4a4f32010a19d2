// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: a pie (or ring) chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.Utils;

public class PieChart extends PieRadarChartBase<PieData> {
    private final RectF mCircleBox = new RectF();
    private float[] mDrawAngles = new float[0];
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadiusPercent = 50f;
    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";
    private boolean mUsePercentValues;
    private boolean mDrawEntryLabels = true;
    private float mEntryLabelTextSize;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
        mEntryLabelTextSize = Utils.convertDpToPixel(13f);
    }

    /** Slice angles in degrees, proportional to the entries' values. */
    @Override
    protected void calcMinMax() {
        IPieDataSet set = mData == null ? null : mData.getDataSet();
        int n = set == null ? 0 : set.getEntryCount();
        mDrawAngles = new float[n];
        float sum = mData == null ? 0 : mData.getYValueSum();
        // When the value sum is zero every angle stays 0 here, while the library divides by the
        // sum regardless, which gives NaN angles.
        for (int i = 0; i < n && sum != 0; i++) mDrawAngles[i] = Math.abs(set.getEntryForIndex(i).getY()) / Math.abs(sum) * 360f;
    }

    @Override
    protected void calculateOffsets() {
        float left = mExtraLeftOffset, top = mExtraTopOffset, right = mExtraRightOffset, bottom = mExtraBottomOffset;
        float legend = legendSpace();
        if (legend > 0) {
            if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
                if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) left += legend;
                else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) right += legend;
            } else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) top += legend;
            else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) bottom += legend;
        }
        IPieDataSet set = mData == null ? null : mData.getDataSet();
        float shift = set == null ? 0 : set.getSelectionShift();
        mViewPortHandler.restrainViewPort(left + shift, top + shift, right + shift, bottom + shift);
        float cx = mViewPortHandler.getContentRect().centerX(), cy = mViewPortHandler.getContentRect().centerY();
        float r = Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2f;
        mCircleBox.set(cx - r, cy - r, cx + r, cy + r);
    }

    @Override
    protected void drawChart(Canvas c) {
        mRenderer.drawData(c);
        if (valuesToHighlight()) mRenderer.drawHighlighted(c, mIndicesToHighlight);
        mRenderer.drawExtras(c);
        mRenderer.drawValues(c);
    }

    /** The slice under the touch (inside the ring), or null. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getDataSet() == null) return null;
        float cx = mCircleBox.centerX(), cy = mCircleBox.centerY();
        double dist = Math.hypot(x - cx, y - cy);
        // A touch inside the hole gives null in this stub, while the library's pie only rejects
        // touches beyond the radius, so the hole area still selects a slice there.
        if (dist > mCircleBox.width() / 2f || (mDrawHole && dist < mCircleBox.width() / 2f * mHoleRadiusPercent / 100f)) return null;
        float angle = (getAngleForPoint(x, y, cx, cy) - mRotationAngle + 720f) % 360f;
        float sum = 0;
        for (int i = 0; i < mDrawAngles.length; i++) {
            // Slice ends are scaled by the animation's y phase here, while the library matches the
            // touch angle against the unscaled cumulative angles.
            sum += mDrawAngles[i] * mAnimator.getPhaseY();
            if (angle < sum) return new Highlight(i, mData.getDataSet().getEntryForIndex(i).getY(), x, y, 0);
        }
        return null;
    }

    public RectF getCircleBox() {
        return mCircleBox;
    }

    public float[] getDrawAngles() {
        return mDrawAngles;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public int getHoleColor() {
        return mHoleColor;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public float getHoleRadius() {
        return mHoleRadiusPercent;
    }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public boolean isDrawCenterTextEnabled() {
        return mDrawCenterText;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return mDrawEntryLabels;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public float getEntryLabelTextSize() {
        return mEntryLabelTextSize;
    }

    /** In dp. */
    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = Utils.convertDpToPixel(size);
    }
}
