/*
 * Draws the slices through the base renderer, then a white 2dp line from the centre to the rim at
 * the start of each slice, which reads as a gap between neighbours.
 */
package com.zallavia.main.ui.station.chart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.renderer.PieChartRenderer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.cos
import kotlin.math.sin

/** Pie renderer that separates neighbouring slices with a white gap. */
class MyPieChartRenderer(chart: PieChart?, animator: ChartAnimator?, viewPortHandler: ViewPortHandler?) :
    PieChartRenderer(chart, animator, viewPortHandler) {

    private val gapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; strokeWidth = Utils.convertDpToPixel(2f) }

    override fun drawData(c: Canvas) {
        super.drawData(c)
        val angles = mChart.drawAngles ?: return
        // With a single slice there is no neighbour to separate, so nothing is drawn.
        if (angles.size < 2) return
        val box = mChart.circleBox
        // Lines start at the chart's rotation angle. Because canvas y grows downward, increasing
        // angles move clockwise.
        var angle = mChart.rotationAngle
        for (sweep in angles) {
            val rad = Math.toRadians(angle.toDouble())
            c.drawLine(box.centerX(), box.centerY(), box.centerX() + box.width() / 2 * cos(rad).toFloat(),
                box.centerY() + box.height() / 2 * sin(rad).toFloat(), gapPaint)
            angle += sweep * mAnimator.phaseY
        }
    }
}
