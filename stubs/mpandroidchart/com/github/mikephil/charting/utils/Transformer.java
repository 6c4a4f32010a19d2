// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: maps values to pixels in the content rectangle (and back) for one axis range.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float mXMin;
    private float mDeltaX = 1f;
    private float mYMin;
    private float mDeltaY = 1f;
    private boolean mInverted;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXMin = xChartMin;
        mDeltaX = deltaX == 0 ? 1f : deltaX;
        mYMin = yChartMin;
        mDeltaY = deltaY == 0 ? 1f : deltaY;
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    public float xPx(float x) {
        return mViewPortHandler.contentLeft() + (x - mXMin) / mDeltaX * mViewPortHandler.contentWidth();
    }

    public float yPx(float y) {
        float f = (y - mYMin) / mDeltaY * mViewPortHandler.contentHeight();
        return mInverted ? mViewPortHandler.contentTop() + f : mViewPortHandler.contentBottom() - f;
    }

    /** Turns (x, y) value pairs into pixel pairs, in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = xPx(pts[i]);
            pts[i + 1] = yPx(pts[i + 1]);
        }
    }

    public void rectValueToPixel(RectF r) {
        r.set(xPx(r.left), yPx(r.top), xPx(r.right), yPx(r.bottom));
    }

    /** Turns pixel pairs back into (x, y) values, in place. */
    public void pixelsToValue(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = mXMin + (pts[i] - mViewPortHandler.contentLeft()) / Math.max(1f, mViewPortHandler.contentWidth()) * mDeltaX;
            float f = mInverted ? pts[i + 1] - mViewPortHandler.contentTop() : mViewPortHandler.contentBottom() - pts[i + 1];
            pts[i + 1] = mYMin + f / Math.max(1f, mViewPortHandler.contentHeight()) * mDeltaY;
        }
    }
}
