// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: large numbers shortened with k, m, b, t (e.g. 1500 -> 1.5k).
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class LargeValueFormatter extends ValueFormatter {
    private static final String[] SUFFIX = {"", "k", "m", "b", "t"};
    private final DecimalFormat mFormat = new DecimalFormat("###.#");

    @Override
    public String getFormattedValue(float value) {
        double v = value;
        int i = 0;
        while (Math.abs(v) >= 1000 && i < SUFFIX.length - 1) {
            v /= 1000;
            i++;
        }
        return mFormat.format(v) + SUFFIX[i];
    }
}
