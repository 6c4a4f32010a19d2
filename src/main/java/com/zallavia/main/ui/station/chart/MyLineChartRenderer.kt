/*
 * Draws highlights in two passes: the library's own first, then a white disc and a coloured ring
 * for each highlight.
 */
package com.zallavia.main.ui.station.chart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

/** Line renderer that also marks the highlighted point with a ring in its line's colour. */
class MyLineChartRenderer(chart: LineDataProvider, animator: ChartAnimator, viewPortHandler: ViewPortHandler) :
    LineChartRenderer(chart, animator, viewPortHandler) {

    /**
     * One Paint shared across highlights. Its colour is reset for each data set before it draws.
     */
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = Utils.convertDpToPixel(2f) }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    override fun drawHighlighted(c: Canvas, indices: Array<Highlight>?) {
        // Runs first so the rings paint over its highlight lines. It also stores each highlight's
        // drawX and drawY, which are read below.
        super.drawHighlighted(c, indices)
        val data = mChart.lineData ?: return
        val radius = Utils.convertDpToPixel(4f)
        indices?.forEach { h ->
            val set = data.getDataSetByIndex(h.dataSetIndex) ?: return@forEach
            ringPaint.color = set.color
            // Fill before ring, both at a 4dp radius, so the white disc hides the line beneath and
            // the 2dp ring stays on top.
            c.drawCircle(h.drawX, h.drawY, radius, fillPaint)
            c.drawCircle(h.drawX, h.drawY, radius, ringPaint)
        }
    }
}
