// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: the bars of one data set as value rectangles (left, top, right, bottom; 4 floats a bar, one a stack
// segment), scaled by the animation phases; renderers turn them into pixels.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer {
    public final float[] buffer;
    protected int index;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected int mDataSetIndex;
    protected boolean mInverted;
    protected float mBarWidth = 1f;

    /**
     * dataSetCount and containsStacks are ignored in this stub, and feed splits any entry with
     * segment values into stacks. MPAndroidChart keeps both arguments, and its feed splits stacks
     * only when containsStacks is true.
     */
    public BarBuffer(int size, int dataSetCount, boolean containsStacks) {
        buffer = new float[size];
    }

    public int size() {
        return index;
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public void setDataSet(int index) {
        mDataSetIndex = index;
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    private void addBar(float left, float top, float right, float bottom) {
        // When the array is full, this stub silently drops further bars, while MPAndroidChart's
        // BarBuffer writes without this check.
        if (index + 4 > buffer.length) return;
        buffer[index++] = left;
        buffer[index++] = top;
        buffer[index++] = right;
        buffer[index++] = bottom;
    }

    public void feed(IBarDataSet data) {
        index = 0;
        int count = (int) Math.ceil(data.getEntryCount() * phaseX);
        float half = mBarWidth / 2f;
        for (int i = 0; i < count; i++) {
            BarEntry e = data.getEntryForIndex(i);
            float x = e.getX();
            float[] vals = e.getYVals();
            if (vals == null || vals.length == 0) {
                bar(x - half, x + half, e.getY() >= 0 ? e.getY() : 0, e.getY() <= 0 ? e.getY() : 0);
            } else {
                float pos = 0, neg = 0;
                for (float v : vals) {
                    if (v >= 0) {
                        bar(x - half, x + half, pos + v, pos);
                        pos += v;
                    } else {
                        bar(x - half, x + half, neg, neg + v);
                        neg += v;
                    }
                }
            }
        }
    }

    private void bar(float left, float right, float top, float bottom) {
        if (mInverted) {
            float t = top;
            top = bottom;
            bottom = t;
        }
        addBar(left, top * phaseY, right, bottom * phaseY);
    }
}
