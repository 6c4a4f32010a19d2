// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: a pie series.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {
    public enum ValuePosition {INSIDE_SLICE, OUTSIDE_SLICE}

    private float mSelectionShift = Utils.convertDpToPixel(18f);
    private ValuePosition mYValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public float getSelectionShift() {
        return mSelectionShift;
    }

    /** In dp. */
    public void setSelectionShift(float shift) {
        mSelectionShift = Utils.convertDpToPixel(shift);
    }

    public ValuePosition getYValuePosition() {
        return mYValuePosition;
    }

    public void setYValuePosition(ValuePosition position) {
        mYValuePosition = position;
    }
}
