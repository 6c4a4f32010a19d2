// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: a selected value: its x/y, its data set, and where it sits on screen.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float mX;
    private final float mY;
    private final int mDataSetIndex;
    private float mXPx;
    private float mYPx;
    private int mDataIndex = -1;
    private float mDrawX;
    private float mDrawY;

    public Highlight(float x, float y, int dataSetIndex) {
        mX = x;
        mY = y;
        mDataSetIndex = dataSetIndex;
    }

    public Highlight(float x, float y, float xPx, float yPx, int dataSetIndex) {
        this(x, y, dataSetIndex);
        mXPx = xPx;
        mYPx = yPx;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getXPx() {
        return mXPx;
    }

    public float getYPx() {
        return mYPx;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    public int getDataIndex() {
        return mDataIndex;
    }

    public void setDataIndex(int dataIndex) {
        mDataIndex = dataIndex;
    }

    public void setDraw(float x, float y) {
        mDrawX = x;
        mDrawY = y;
    }

    public float getDrawX() {
        return mDrawX;
    }

    public float getDrawY() {
        return mDrawY;
    }

    public boolean equalTo(Highlight h) {
        // No stack index is compared, as this Highlight holds none, unlike MPAndroidChart's
        // equalTo, which also checks it.
        return h != null && h.mDataSetIndex == mDataSetIndex && h.mX == mX && h.mDataIndex == mDataIndex;
    }
}
