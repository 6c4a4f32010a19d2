// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: draws a chart's data, its highlights and value texts.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class DataRenderer {
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected Paint mRenderPaint;
    protected Paint mHighlightPaint;
    protected Paint mValuePaint;

    public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRenderPaint.setStyle(Paint.Style.FILL);
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setColor(Color.rgb(255, 187, 115));
        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // No value colour or text size is set here, unlike the library, which gives value text a
        // dark grey colour and a 9 dp size; drawValue sets both from the set on each call.
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public abstract void initBuffers();

    public abstract void drawData(Canvas c);

    public abstract void drawValues(Canvas c);

    public abstract void drawExtras(Canvas c);

    public abstract void drawHighlighted(Canvas c, Highlight[] indices);

    /** Draws the set's formatted value of e centred at x with its baseline at y. */
    protected void drawValue(Canvas c, IDataSet<?> set, Entry e, float x, float y) {
        String text = set.getValueFormatter() != null ? set.getValueFormatter().getFormattedValue(e.getY())
                : new java.text.DecimalFormat("###,###,##0.0").format(e.getY());
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(set.getValueTextSize());
        c.drawText(text, x, y, mValuePaint);
    }
}
