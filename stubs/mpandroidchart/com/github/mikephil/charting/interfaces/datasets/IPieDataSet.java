// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: a pie data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public interface IPieDataSet extends IDataSet<PieEntry> {
    float getSelectionShift();

    PieDataSet.ValuePosition getYValuePosition();
}
