// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: data of a bar chart: bar width and grouping of several data sets side by side.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private float mBarWidth = 0.85f;

    public BarData() {
        super();
    }

    public BarData(IBarDataSet... dataSets) {
        super(dataSets);
    }

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    /** Width of one group in x units: each set's bar and bar space, plus the group space. */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return mDataSets.size() * (mBarWidth + barSpace) + groupSpace;
    }

    /**
     * Moves the i-th entry of every set into group i, groups laid side by side from fromX: half a group space, then
     * per set half a bar space, the bar, half a bar space, then half a group space.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        float groupWidth = getGroupWidth(groupSpace, barSpace);
        int max = 0;
        for (IBarDataSet set : mDataSets) max = Math.max(max, set.getEntryCount());
        for (int i = 0; i < max; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2f;
            for (IBarDataSet set : mDataSets) {
                x += barSpace / 2f + mBarWidth / 2f;
                if (i < set.getEntryCount()) set.getEntryForIndex(i).setX(x);
                x += mBarWidth / 2f + barSpace / 2f;
            }
        }
        notifyDataChanged();
    }
}
