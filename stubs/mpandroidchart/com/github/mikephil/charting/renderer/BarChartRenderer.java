// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: draws bars (plain, stacked, with shadow, border or gradient) and the highlighted bar.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {
    protected BarDataProvider mChart;
    protected RectF mBarRect = new RectF();
    protected BarBuffer[] mBarBuffers;
    protected Paint mShadowPaint;
    protected Paint mBarBorderPaint;
    protected RectF mBarShadowRectBuffer = new RectF();

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mHighlightPaint.setStyle(Paint.Style.FILL);
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mBarBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void initBuffers() {
        BarData data = mChart.getBarData();
        if (data == null) {
            mBarBuffers = null;
            return;
        }
        mBarBuffers = new BarBuffer[data.getDataSetCount()];
        for (int i = 0; i < mBarBuffers.length; i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            mBarBuffers[i] = new BarBuffer(set.getEntryCount() * 4 * set.getStackSize(), data.getDataSetCount(), set.isStacked());
        }
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        boolean fits = mBarBuffers != null && mBarBuffers.length == data.getDataSetCount();
        for (int i = 0; fits && i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            fits = mBarBuffers[i].buffer.length >= set.getEntryCount() * 4 * set.getStackSize();
        }
        if (!fits) initBuffers();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            // Every set with entries is drawn with no visibility check; the library skips sets
            // that are not visible.
            if (set.getEntryCount() > 0) drawDataSet(c, set, i);
        }
    }

    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));
        boolean drawBorder = dataSet.getBarBorderWidth() > 0f;
        BarData data = mChart.getBarData();
        if (mChart.isDrawBarShadowEnabled()) {
            mShadowPaint.setColor(dataSet.getBarShadowColor());
            float half = data.getBarWidth() / 2f;
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                float x = dataSet.getEntryForIndex(i).getX();
                mBarShadowRectBuffer.set(x - half, 0, x + half, 0);
                trans.rectValueToPixel(mBarShadowRectBuffer);
                mBarShadowRectBuffer.top = mViewPortHandler.contentTop();
                mBarShadowRectBuffer.bottom = mViewPortHandler.contentBottom();
                c.drawRect(mBarShadowRectBuffer, mShadowPaint);
            }
        }
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(mAnimator.getPhaseX(), mAnimator.getPhaseY());
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(data.getBarWidth());
        buffer.feed(dataSet);
        trans.pointValuesToPixel(buffer.buffer);
        for (int j = 0; j < buffer.size(); j += 4) {
            float left = buffer.buffer[j], top = buffer.buffer[j + 1], right = buffer.buffer[j + 2], bottom = buffer.buffer[j + 3];
            if (!mViewPortHandler.isInBoundsLeft(right)) continue;
            if (!mViewPortHandler.isInBoundsRight(left)) break;
            mRenderPaint.setShader(null);
            mRenderPaint.setColor(dataSet.getColor(j / 4));
            GradientColor g = dataSet.getGradientColor() != null ? dataSet.getGradientColor()
                    : dataSet.getGradientColors() != null ? dataSet.getGradientColor(j / 4) : null;
            if (g != null) {
                mRenderPaint.setShader(new LinearGradient(left, bottom, left, top, g.getStartColor(), g.getEndColor(), Shader.TileMode.MIRROR));
            }
            c.drawRect(left, top, right, bottom, mRenderPaint);
            if (drawBorder) c.drawRect(left, top, right, bottom, mBarBorderPaint);
        }
        mRenderPaint.setShader(null);
    }

    @Override
    public void drawValues(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        float space = Utils.convertDpToPixel(4.5f);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled()) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            for (int k = 0; k < set.getEntryCount(); k++) {
                BarEntry e = set.getEntryForIndex(k);
                float x = trans.xPx(e.getX());
                float y = trans.yPx(e.getY() * mAnimator.getPhaseY());
                if (!mViewPortHandler.isInBoundsLeft(x) || !mViewPortHandler.isInBoundsRight(x)) continue;
                boolean above = mChart.isDrawValueAboveBarEnabled() == (e.getY() >= 0);
                // A stacked entry gets one label for its total, and an inverted axis does not flip
                // the offset; the library labels each stack segment, swaps offsets on an inverted
                // axis and can draw icons, which this stub never draws.
                drawValue(c, set, e, x, above ? y - space : y + space + set.getValueTextSize());
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData data = mChart.getBarData();
        if (data == null || indices == null) return;
        for (Highlight h : indices) {
            IBarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            BarEntry e = set.getEntryForXValue(h.getX());
            if (e == null) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());
            float half = data.getBarWidth() / 2f;
            float y = e.getY() * mAnimator.getPhaseY();
            // The whole bar from zero to y is highlighted; for a highlight on one stack segment
            // the library covers only that segment.
            mBarRect.set(e.getX() - half, Math.max(y, 0), e.getX() + half, Math.min(y, 0));
            trans.rectValueToPixel(mBarRect);
            c.drawRect(mBarRect, mHighlightPaint);
            h.setDraw(mBarRect.centerX(), mBarRect.top);
        }
    }
}
