/*
 * Draws a highlight over one bar group of a grouped bar chart. After the base renderer's extras,
 * it fills a translucent band across the chosen group's x-range at full content height, then
 * strokes a dashed vertical line at each side of that band. setHighlightedX chooses the group by
 * index, and every drawExtras call reads it. groupSpace, barSpace and startX must match the values
 * used to group the chart data, or the band will not line up with the bars.
 */
package com.zallavia.main.ui.station.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zallavia.local.ui.electricinfo.view.RoundBarChartRenderer;

/**
 * 分组柱状图高亮渲染：在激活组范围内补一层满高的淡彩底带，
 * 并在该组左右两侧各画一根竖直虚线（#909CBE，dash 6/6）。
 */
public class GroupHighlightBarChartRenderer extends RoundBarChartRenderer {

    private final Paint dashPaint;
    private final Paint fillPaint;

    /**
     * -1 means no group is highlighted. Any negative value turns the overlay off.
     */
    private int highlightedIndex = -1;

    private final float groupSpace;
    private final float barSpace;
    private final float startX;

    public GroupHighlightBarChartRenderer(BarChart chart, ChartAnimator animator,
                                          ViewPortHandler viewPortHandler, float round,
                                          float groupSpace, float barSpace, float startX) {
        super(chart, animator, viewPortHandler, round);
        this.groupSpace = groupSpace;
        this.barSpace = barSpace;
        this.startX = startX;

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(Utils.convertDpToPixel(1.2f));
        dashPaint.setColor(Color.parseColor("#909CBE"));
        float[] dash = {Utils.convertDpToPixel(6), Utils.convertDpToPixel(6)};
        dashPaint.setPathEffect(new DashPathEffect(dash, 0));

        // 半透明蓝（#40A4D6）作为"淡彩底带"
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(0x24, 0x40, 0xA4, 0xD6)); // alpha≈14%
    }

    /**
     * Only stores the index. The change shows on the next drawExtras call, so the chart must be
     * redrawn for it to appear.
     */
    public void setHighlightedX(int xIndex) {
        this.highlightedIndex = xIndex;
    }

    @Override
    public void drawExtras(Canvas c) {
        super.drawExtras(c);
        if (highlightedIndex < 0) return;
        if (mChart == null) return;

        // With one data set there is no grouping, so each bar takes one x unit. Otherwise the
        // library computes the group width from the two spacings.
        float groupWidth = mChart.getBarData().getDataSetCount() <= 1
                ? 1
                : mChart.getBarData().getGroupWidth(groupSpace, barSpace);
        // Example: startX 0, index 2 and group width 0.9 give a span from 1.8 to 2.7 in value
        // space, which is converted to pixels below.
        float leftAxis = startX + highlightedIndex * groupWidth;
        float centerAxis = leftAxis + groupWidth / 2f;

        // 转为像素坐标
        Transformer trans = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        // Only the two x values are used after conversion. The band's top and bottom come from the
        // viewport's content bounds instead.
        float[] pts = new float[]{
                centerAxis - groupWidth / 2f, 0,
                centerAxis + groupWidth / 2f, 0
        };
        trans.pointValuesToPixel(pts);
        float pxLeft = pts[0];
        float pxRight = pts[2];
        float topPx = mViewPortHandler.contentTop();
        float bottomPx = mViewPortHandler.contentBottom();

        // 1) 激活组淡彩底带（满高，覆盖整个组宽）
        c.drawRect(pxLeft, topPx, pxRight, bottomPx, fillPaint);

        // 2) 组左右两侧的竖直虚线
        c.drawLine(pxLeft, topPx, pxLeft, bottomPx, dashPaint);
        c.drawLine(pxRight, topPx, pxRight, bottomPx, dashPaint);
    }
}
