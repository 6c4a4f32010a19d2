// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: data of a combined chart: a bar part and a line part.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private BarData mBarData;
    private LineData mLineData;

    public CombinedData() {
        super();
    }

    public void setData(BarData data) {
        mBarData = data;
        rebuild();
    }

    public void setData(LineData data) {
        mLineData = data;
        rebuild();
    }

    public BarData getBarData() {
        return mBarData;
    }

    public LineData getLineData() {
        return mLineData;
    }

    /** The parts in drawing order; a highlight's data index points into this list. */
    public List<ChartData<? extends IDataSet<? extends Entry>>> getAllData() {
        List<ChartData<? extends IDataSet<? extends Entry>>> all = new ArrayList<>();
        if (mBarData != null) all.add(mBarData);
        if (mLineData != null) all.add(mLineData);
        return all;
    }

    private void rebuild() {
        mDataSets.clear();
        for (ChartData<? extends IDataSet<? extends Entry>> d : getAllData()) mDataSets.addAll(d.getDataSets());
    }

    @Override
    public Entry getEntryForHighlight(Highlight h) {
        List<ChartData<? extends IDataSet<? extends Entry>>> all = getAllData();
        if (h.getDataIndex() < 0 || h.getDataIndex() >= all.size()) return null;
        return all.get(h.getDataIndex()).getEntryForHighlight(h);
    }
}
