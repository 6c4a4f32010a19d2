// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: draws the slices (the highlighted one pushed out), the hole, the centre text and slice labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChartRenderer extends DataRenderer {
    protected PieChart mChart;
    protected Paint mHolePaint;
    protected Paint mCenterTextPaint;
    protected Paint mEntryLabelsPaint;

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHolePaint.setColor(Color.WHITE);
        mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEntryLabelsPaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelsPaint.setColor(Color.WHITE);
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        PieData data = mChart.getData();
        if (data == null || data.getDataSet() == null) return;
        drawDataSet(c, data.getDataSet());
    }

    protected void drawDataSet(Canvas c, IPieDataSet dataSet) {
        float[] angles = mChart.getDrawAngles();
        float start = mChart.getRotationAngle();
        RectF box = mChart.getCircleBox();
        for (int i = 0; i < dataSet.getEntryCount() && i < angles.length; i++) {
            float sweep = angles[i] * mAnimator.getPhaseY();
            if (sweep > 0) {
                mRenderPaint.setColor(dataSet.getColor(i));
                c.drawArc(box, start, sweep, true, mRenderPaint);
            }
            start += sweep;
        }
    }

    @Override
    public void drawValues(Canvas c) {
        PieData data = mChart.getData();
        if (data == null || data.getDataSet() == null) return;
        IPieDataSet set = data.getDataSet();
        float[] angles = mChart.getDrawAngles();
        RectF box = mChart.getCircleBox();
        float radius = box.width() / 2f;
        float labelRadius = mChart.isDrawHoleEnabled() ? radius * (1 + mChart.getHoleRadius() / 100f) / 2f : radius * 0.7f;
        float sum = data.getYValueSum();
        float angle = mChart.getRotationAngle();
        mEntryLabelsPaint.setTextSize(mChart.getEntryLabelTextSize());
        for (int i = 0; i < set.getEntryCount() && i < angles.length; i++) {
            float mid = (float) Math.toRadians(angle + angles[i] * mAnimator.getPhaseY() / 2f);
            angle += angles[i] * mAnimator.getPhaseY();
            float x = box.centerX() + labelRadius * (float) Math.cos(mid);
            float y = box.centerY() + labelRadius * (float) Math.sin(mid);
            PieEntry e = set.getEntryForIndex(i);
            // Labels always sit inside the slices: the set's value position is never read, so the
            // outside-slice labels with connecting lines that the library can draw never appear.
            if (set.isDrawValuesEnabled()) {
                if (mChart.isUsePercentValuesEnabled() && sum != 0) {
                    mValuePaint.setColor(set.getValueTextColor());
                    mValuePaint.setTextSize(set.getValueTextSize());
                    float pct = e.getY() / sum * 100f;
                    c.drawText(set.getValueFormatter() != null ? set.getValueFormatter().getFormattedValue(pct)
                            : new java.text.DecimalFormat("###,###,##0.0").format(pct) + " %", x, y, mValuePaint);
                } else drawValue(c, set, e, x, y);
            }
            if (mChart.isDrawEntryLabelsEnabled() && e.getLabel() != null) {
                c.drawText(e.getLabel(), x, y + mEntryLabelsPaint.getTextSize() * 1.2f, mEntryLabelsPaint);
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        RectF box = mChart.getCircleBox();
        // Only the hole is drawn; the library also draws a translucent circle around it.
        if (mChart.isDrawHoleEnabled()) {
            mHolePaint.setColor(mChart.getHoleColor());
            c.drawCircle(box.centerX(), box.centerY(), box.width() / 2f * mChart.getHoleRadius() / 100f, mHolePaint);
        }
        CharSequence text = mChart.getCenterText();
        if (mChart.isDrawCenterTextEnabled() && text != null && text.length() > 0) {
            // The centre text is drawn as one line; the library lays it out over several lines
            // within the hole.
            c.drawText(text.toString(), box.centerX(), box.centerY() + mCenterTextPaint.getTextSize() / 3f, mCenterTextPaint);
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        PieData data = mChart.getData();
        if (data == null || data.getDataSet() == null || indices == null) return;
        IPieDataSet set = data.getDataSet();
        float[] angles = mChart.getDrawAngles();
        RectF box = mChart.getCircleBox();
        for (Highlight h : indices) {
            int index = (int) h.getX();
            if (index < 0 || index >= angles.length || !set.isHighlightEnabled()) continue;
            float start = mChart.getRotationAngle();
            for (int i = 0; i < index; i++) start += angles[i] * mAnimator.getPhaseY();
            float sweep = angles[index] * mAnimator.getPhaseY();
            float shift = set.getSelectionShift();
            RectF big = new RectF(box.left - shift, box.top - shift, box.right + shift, box.bottom + shift);
            mRenderPaint.setColor(set.getColor(index));
            c.drawArc(big, start, sweep, true, mRenderPaint);
            double mid = Math.toRadians(start + sweep / 2f);
            h.setDraw(box.centerX() + box.width() / 2f * (float) Math.cos(mid), box.centerY() + box.height() / 2f * (float) Math.sin(mid));
        }
    }
}
