// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: a data set holding its entries (sorted by x by the caller).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> extends BaseDataSet<T> {
    protected List<T> mValues;

    public DataSet(List<T> values, String label) {
        super(label);
        mValues = values == null ? new ArrayList<T>() : values;
    }

    public List<T> getValues() {
        return mValues;
    }

    public void setValues(List<T> values) {
        mValues = values == null ? new ArrayList<T>() : values;
    }

    public boolean addEntry(T e) {
        return e != null && mValues.add(e);
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public int getEntryIndex(T e) {
        return mValues.indexOf(e);
    }

    public T getEntryForXValue(float x) {
        T best = null;
        for (T e : mValues) {
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) best = e;
        }
        return best;
    }

    public float getXMin() {
        float m = Float.MAX_VALUE;
        for (T e : mValues) m = Math.min(m, e.getX());
        return m;
    }

    public float getXMax() {
        float m = -Float.MAX_VALUE;
        for (T e : mValues) m = Math.max(m, e.getX());
        return m;
    }

    public float getYMin() {
        float m = Float.MAX_VALUE;
        for (T e : mValues) m = Math.min(m, e.getY());
        return m;
    }

    public float getYMax() {
        float m = -Float.MAX_VALUE;
        for (T e : mValues) m = Math.max(m, e.getY());
        return m;
    }

    /** Minimum and maximum are worked out from the entries on every read, so nothing is cached here. */
    public void notifyDataSetChanged() {
    }
}
