// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: axis labels taken from an array by the value's index.
package com.github.mikephil.charting.formatter;

import java.util.Collection;

public class IndexAxisValueFormatter extends ValueFormatter {
    private final String[] mValues;

    public IndexAxisValueFormatter(String[] values) {
        mValues = values == null ? new String[0] : values;
    }

    public IndexAxisValueFormatter(Collection<String> values) {
        this(values == null ? null : values.toArray(new String[0]));
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        return index < 0 || index >= mValues.length || index != (int) value ? "" : mValues[index];
    }
}
