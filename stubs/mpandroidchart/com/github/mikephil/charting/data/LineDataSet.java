// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: a line series (line, circles, fill, highlight lines).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode {LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER}

    private Mode mMode = Mode.LINEAR;
    private float mLineWidth = Utils.convertDpToPixel(2.5f);
    private float mCubicIntensity = 0.2f;
    private boolean mDrawCircles = true;
    private List<Integer> mCircleColors = new ArrayList<>();
    private float mCircleRadius = Utils.convertDpToPixel(4f);
    private boolean mDrawFilled;
    private Drawable mFillDrawable;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    /**
     * Null until set, whereas MPAndroidChart starts with its DefaultFillFormatter and also puts
     * that back when null is passed to setFillFormatter.
     */
    private IFillFormatter mFillFormatter;
    private boolean mDrawVerticalHighlight = true;
    private boolean mDrawHorizontalHighlight = true;
    private float mHighlightLineWidth = Utils.convertDpToPixel(0.5f);
    private int mHighLightColor = Color.rgb(255, 187, 115);
    private DashPathEffect mHighlightDash;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
        mCircleColors.add(Color.rgb(140, 234, 255));
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /** In dp. */
    public void setLineWidth(float width) {
        mLineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(10f, width)));
    }

    public float getCubicIntensity() {
        return mCubicIntensity;
    }

    public void setCubicIntensity(float intensity) {
        mCubicIntensity = Math.max(0.05f, Math.min(1f, intensity));
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public int getCircleColor(int index) {
        return mCircleColors.get(Math.abs(index) % mCircleColors.size());
    }

    public void setCircleColor(int color) {
        mCircleColors = new ArrayList<>();
        mCircleColors.add(color);
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    /** In dp. */
    public void setCircleRadius(float radius) {
        // Any radius is taken here, whereas MPAndroidChart ignores a radius below 1 dp and logs an
        // error.
        mCircleRadius = Utils.convertDpToPixel(radius);
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public Drawable getFillDrawable() {
        return mFillDrawable;
    }

    public void setFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int color) {
        mFillColor = color;
        mFillDrawable = null;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public IFillFormatter getFillFormatter() {
        return mFillFormatter;
    }

    public void setFillFormatter(IFillFormatter formatter) {
        mFillFormatter = formatter;
    }

    public boolean isVerticalHighlightIndicatorEnabled() {
        return mDrawVerticalHighlight;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        mDrawVerticalHighlight = enabled;
    }

    public boolean isHorizontalHighlightIndicatorEnabled() {
        return mDrawHorizontalHighlight;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlight = enabled;
    }

    public float getHighlightLineWidth() {
        return mHighlightLineWidth;
    }

    /** In dp. */
    public void setHighlightLineWidth(float width) {
        mHighlightLineWidth = Utils.convertDpToPixel(width);
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public DashPathEffect getDashPathEffectHighlight() {
        return mHighlightDash;
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        mHighlightDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
}
