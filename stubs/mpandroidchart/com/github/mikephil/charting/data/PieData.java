// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: data of a pie chart (one data set).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieData extends ChartData<IPieDataSet> {
    public PieData(IPieDataSet dataSet) {
        super(dataSet);
    }

    public IPieDataSet getDataSet() {
        return mDataSets.isEmpty() ? null : mDataSets.get(0);
    }

    public float getYValueSum() {
        float sum = 0;
        IPieDataSet set = getDataSet();
        if (set != null) for (int i = 0; i < set.getEntryCount(); i++) sum += set.getEntryForIndex(i).getY();
        return sum;
    }

    /** A pie highlight names the slice by index in x. */
    @Override
    public Entry getEntryForHighlight(Highlight h) {
        IPieDataSet set = getDataSet();
        int i = (int) h.getX();
        return set == null || i < 0 || i >= set.getEntryCount() ? null : set.getEntryForIndex(i);
    }
}
