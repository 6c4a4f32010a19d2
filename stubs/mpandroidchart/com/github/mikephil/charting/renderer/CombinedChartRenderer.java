// A small replacement for MPAndroidChart (com.github.mikephil.charting) written for this app: draws a combined chart with one sub renderer a part (bars, lines) in the chart's draw order.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class CombinedChartRenderer extends DataRenderer {
    protected List<DataRenderer> mRenderers = new ArrayList<>();
    protected CombinedChart mChart;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        createRenderers();
    }

    public void createRenderers() {
        mRenderers.clear();
        if (mChart.getDrawOrder() == null) return;
        // Only BAR and LINE orders get a renderer here; the library also creates renderers for
        // bubble, candle and scatter data.
        for (CombinedChart.DrawOrder order : mChart.getDrawOrder()) {
            if (order == CombinedChart.DrawOrder.BAR && mChart.getBarData() != null) {
                mRenderers.add(new BarChartRenderer(mChart, mAnimator, mViewPortHandler));
            } else if (order == CombinedChart.DrawOrder.LINE && mChart.getLineData() != null) {
                mRenderers.add(new LineChartRenderer(mChart, mAnimator, mViewPortHandler));
            }
        }
    }

    public List<DataRenderer> getSubRenderers() {
        return mRenderers;
    }

    public void setSubRenderers(List<DataRenderer> renderers) {
        mRenderers = renderers;
    }

    @Override
    public void initBuffers() {
        for (DataRenderer r : mRenderers) r.initBuffers();
    }

    @Override
    public void drawData(Canvas c) {
        for (DataRenderer r : mRenderers) r.drawData(c);
    }

    @Override
    public void drawValues(Canvas c) {
        for (DataRenderer r : mRenderers) r.drawValues(c);
    }

    @Override
    public void drawExtras(Canvas c) {
        for (DataRenderer r : mRenderers) r.drawExtras(c);
    }

    /** Hands each sub renderer the highlights that point into its part of the data. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        CombinedData data = mChart.getData();
        if (data == null || indices == null) return;
        for (DataRenderer r : mRenderers) {
            ChartData<?> part = r instanceof BarChartRenderer ? data.getBarData() : r instanceof LineChartRenderer ? data.getLineData() : null;
            int partIndex = data.getAllData().indexOf(part);
            List<Highlight> mine = new ArrayList<>();
            // A highlight whose data index is -1 is dropped here, whereas the library hands it to
            // every sub renderer.
            for (Highlight h : indices) if (h.getDataIndex() == partIndex) mine.add(h);
            r.drawHighlighted(c, mine.toArray(new Highlight[0]));
        }
    }
}
