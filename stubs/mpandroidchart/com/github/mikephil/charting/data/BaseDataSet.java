// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: the looks of a data set (label, colours, value text, legend form).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataSet<T extends Entry> implements IDataSet<T> {
    protected List<Integer> mColors = new ArrayList<>();
    protected GradientColor mGradientColor;
    protected List<GradientColor> mGradientColors;
    private String mLabel;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private boolean mDrawValues = true;
    private boolean mDrawIcons = true;
    private boolean mHighlightEnabled = true;
    private MPPointF mIconsOffset = new MPPointF(0, 0);
    private float mValueTextSize = 17f;
    private int mValueTextColor = Color.BLACK;
    private ValueFormatter mValueFormatter;
    private float mFormSize = Float.NaN;
    private float mFormLineWidth = Float.NaN;
    private DashPathEffect mFormLineDashEffect;

    public BaseDataSet(String label) {
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public int getColor() {
        return mColors.get(0);
    }

    public int getColor(int index) {
        return mColors.get(Math.abs(index) % mColors.size());
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int c : colors) mColors.add(c);
    }

    public GradientColor getGradientColor() {
        return mGradientColor;
    }

    public List<GradientColor> getGradientColors() {
        return mGradientColors;
    }

    public GradientColor getGradientColor(int index) {
        return mGradientColors.get(Math.abs(index) % mGradientColors.size());
    }

    public void setGradientColor(int startColor, int endColor) {
        mGradientColor = new GradientColor(startColor, endColor);
    }

    public void setGradientColors(List<GradientColor> gradientColors) {
        mGradientColors = gradientColors;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawIconsEnabled() {
        return mDrawIcons;
    }

    public void setDrawIcons(boolean enabled) {
        mDrawIcons = enabled;
    }

    public MPPointF getIconsOffset() {
        return mIconsOffset;
    }

    public void setIconsOffset(MPPointF offset) {
        mIconsOffset = offset;
    }

    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = Utils.convertDpToPixel(size);
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    /**
     * Returns null until a formatter is set, whereas MPAndroidChart then hands back its default
     * value formatter; setValueFormatter here also stores a null argument, which the library
     * ignores.
     */
    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public void setFormSize(float formSize) {
        mFormSize = formSize;
    }

    public float getFormLineWidth() {
        return mFormLineWidth;
    }

    public void setFormLineWidth(float formLineWidth) {
        mFormLineWidth = formLineWidth;
    }

    public DashPathEffect getFormLineDashEffect() {
        return mFormLineDashEffect;
    }

    public void setFormLineDashEffect(DashPathEffect effect) {
        mFormLineDashEffect = effect;
    }
}
