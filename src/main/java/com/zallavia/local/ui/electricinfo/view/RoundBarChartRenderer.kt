/*
 * Replaces MPAndroidChart's bar drawing for unstacked data sets, filling each bar as a Path with
 * per-corner radii instead of a plain rectangle; everything else the base renderer draws is left
 * to it.
 */
package com.zallavia.local.ui.electricinfo.view

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Bar renderer with rounded ends: the end away from zero of each bar gets corners of [radius] px
 * (at most half the bar's width). Stacked bars are drawn square.
 */
open class RoundBarChartRenderer(
    chart: BarDataProvider, animator: ChartAnimator?, viewPortHandler: ViewPortHandler?, private val radius: Float
) : BarChartRenderer(chart, animator, viewPortHandler) {

    /**
     * Reused for every bar in each draw pass rather than allocated per bar.
     */
    private val rect = RectF()
    private val path = Path()

    override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
        if (dataSet.isStacked) return super.drawDataSet(c, dataSet, index)
        val trans = mChart.getTransformer(dataSet.axisDependency)
        // Same buffer preparation as the base class: animation phases, inversion and bar width are
        // applied before feeding, then values are turned into pixels.
        val buffer = mBarBuffers[index]
        buffer.setPhases(mAnimator.phaseX, mAnimator.phaseY)
        buffer.setDataSet(index)
        buffer.setInverted(mChart.isInverted(dataSet.axisDependency))
        buffer.setBarWidth(mChart.barData.barWidth)
        buffer.feed(dataSet)
        trans.pointValuesToPixel(buffer.buffer)
        // The buffer holds four floats per bar: left, top, right, bottom.
        var j = 0
        while (j < buffer.size()) {
            val b = buffer.buffer
            // Bars whose right edge is left of the viewport are skipped, and the first bar
            // starting right of it ends the loop, as in the base renderer.
            if (!mViewPortHandler.isInBoundsLeft(b[j + 2])) { j += 4; continue }
            if (!mViewPortHandler.isInBoundsRight(b[j])) break
            // min and max keep top above bottom whatever the value's sign, so rect never has
            // negative height.
            rect.set(b[j], minOf(b[j + 1], b[j + 3]), b[j + 2], maxOf(b[j + 1], b[j + 3]))
            // Radius is capped by half the width and by the full height; for example radius 20 on
            // a bar 16 px wide and 5 px tall gives r = 5.
            val r = minOf(radius, rect.width() / 2, rect.height())
            // The entry index is j / 4 because each bar uses four buffer slots; zero and positive
            // values round the top corners, negative ones the bottom.
            val up = dataSet.getEntryForIndex(j / 4).y >= 0
            // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so the
            // first four values round the top corners.
            val radii = if (up) floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f) else floatArrayOf(0f, 0f, 0f, 0f, r, r, r, r)
            // Colour is taken per entry index, so multi-colour sets keep one colour per bar.
            mRenderPaint.color = dataSet.getColor(j / 4)
            path.reset()
            path.addRoundRect(rect, radii, Path.Direction.CW)
            c.drawPath(path, mRenderPaint)
            j += 4
        }
    }
}
