// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: the chart's size and the content rectangle the data is drawn in (no zoom: the scale limits are kept only).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();
    protected float mChartWidth;
    protected float mChartHeight;
    private float mMaxScaleX = Float.MAX_VALUE;
    private float mMaxScaleY = Float.MAX_VALUE;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
        restrainViewPort(offsetLeft(), offsetTop(), offsetRight(), offsetBottom());
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, Math.max(offsetLeft, mChartWidth - offsetRight),
                Math.max(offsetTop, mChartHeight - offsetBottom));
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }

    public float offsetTop() {
        return mContentRect.top;
    }

    public float offsetBottom() {
        return mChartHeight - mContentRect.bottom;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x + 1;
    }

    public boolean isInBoundsRight(float x) {
        return mContentRect.right >= x - 1;
    }

    public boolean isInBoundsTop(float y) {
        return mContentRect.top <= y + 1;
    }

    public boolean isInBoundsBottom(float y) {
        return mContentRect.bottom >= y - 1;
    }

    public boolean isInBounds(float x, float y) {
        return isInBoundsLeft(x) && isInBoundsRight(x) && isInBoundsTop(y) && isInBoundsBottom(y);
    }

    /**
     * Both scale limits are only stored, since this stub has no zoom and nothing reads them while
     * drawing. A value below 1, 0 included, becomes 1 here, while MPAndroidChart treats 0 as no
     * limit and re-applies the limit to the current zoom.
     */
    public void setMaximumScaleX(float scale) {
        mMaxScaleX = Math.max(1f, scale);
    }

    public void setMaximumScaleY(float scale) {
        mMaxScaleY = Math.max(1f, scale);
    }

    public float getMaxScaleX() {
        return mMaxScaleX;
    }

    public float getMaxScaleY() {
        return mMaxScaleY;
    }
}
