// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: the data sets a chart shows, with their common range.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;

    public ChartData() {
        mDataSets = new ArrayList<>();
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    public int getIndexOfDataSet(T dataSet) {
        return mDataSets.indexOf(dataSet);
    }

    public void addDataSet(T dataSet) {
        if (dataSet != null) mDataSets.add(dataSet);
    }

    /** Adds e to the data set at dataSetIndex (nothing happens for an index without a set). */
    @SuppressWarnings("unchecked")
    public void addEntry(Entry e, int dataSetIndex) {
        T set = getDataSetByIndex(dataSetIndex);
        if (set != null) ((IDataSet<Entry>) set).addEntry(e);
    }

    public int getEntryCount() {
        int n = 0;
        for (T set : mDataSets) n += set.getEntryCount();
        return n;
    }

    /** Minimum and maximum are worked out from the data sets on every read, so nothing is cached here. */
    public void notifyDataChanged() {
    }

    public void clearValues() {
        mDataSets.clear();
    }

    private float range(YAxis.AxisDependency axis, boolean x, boolean max) {
        float m = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        boolean any = false;
        for (T set : mDataSets) {
            if (set.getEntryCount() == 0 || (axis != null && set.getAxisDependency() != axis)) continue;
            any = true;
            float v = x ? (max ? set.getXMax() : set.getXMin()) : (max ? set.getYMax() : set.getYMin());
            m = max ? Math.max(m, v) : Math.min(m, v);
        }
        if (!any && axis != null) return range(null, x, max);
        // With no entries at all this gives 0, whereas MPAndroidChart's ChartData keeps its
        // starting extremes (Float.MAX_VALUE for a minimum, -Float.MAX_VALUE for a maximum).
        return any ? m : 0f;
    }

    public float getXMin() {
        return range(null, true, false);
    }

    public float getXMax() {
        return range(null, true, true);
    }

    public float getYMin() {
        return range(null, false, false);
    }

    public float getYMax() {
        return range(null, false, true);
    }

    public float getYMin(YAxis.AxisDependency axis) {
        return range(axis, false, false);
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return range(axis, false, true);
    }

    public Entry getEntryForHighlight(Highlight h) {
        T set = getDataSetByIndex(h.getDataSetIndex());
        // Matches on x alone, whereas MPAndroidChart also passes the highlight's y so that, among
        // entries at the same x, the one nearest that y is picked.
        return set == null ? null : set.getEntryForXValue(h.getX());
    }

    public boolean isHighlightEnabled() {
        for (T set : mDataSets) if (!set.isHighlightEnabled()) return false;
        return true;
    }

    public void setHighlightEnabled(boolean enabled) {
        for (T set : mDataSets) set.setHighlightEnabled(enabled);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) set.setDrawValues(enabled);
    }

    public void setValueTextSize(float size) {
        for (T set : mDataSets) set.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (T set : mDataSets) set.setValueTextColor(color);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        for (T set : mDataSets) set.setValueFormatter(formatter);
    }
}
