// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: turns values into label text; the app overrides getFormattedValue.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return new DecimalFormat("###,###,##0.0").format(value);
    }
}
