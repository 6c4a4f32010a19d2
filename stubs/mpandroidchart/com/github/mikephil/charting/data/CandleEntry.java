// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: a candle point (open/close around y); the app only tests for it.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    public CandleEntry(float x, float y) {
        super(x, y);
    }
}
