/*
 * Rebuilds the combined chart's renderers with one per drawOrder entry: RoundBarChartRenderer for
 * bars and MyLineChartRenderer for lines.
 */
package com.zallavia.main.ui.station.chart

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.renderer.CombinedChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler
import com.zallavia.local.ui.electricinfo.view.RoundBarChartRenderer

/** Combined renderer drawing its bars with rounded ends and its lines with [MyLineChartRenderer]. */
class MyCombinedChartRenderer(chart: CombinedChart, animator: ChartAnimator, viewPortHandler: ViewPortHandler) :
    CombinedChartRenderer(chart, animator, viewPortHandler) {

    override fun createRenderers() {
        // Clears first so a rebuild keeps no old renderers. A null draw order leaves the list
        // empty.
        mRenderers.clear()
        for (order in mChart.drawOrder ?: return) {
            // Only BAR and LINE get renderers, and only when that data is set. Other draw orders
            // are skipped, so their data is not drawn.
            if (order == CombinedChart.DrawOrder.BAR && mChart.barData != null) {
                mRenderers.add(RoundBarChartRenderer(mChart, mAnimator, mViewPortHandler, 12f))
            } else if (order == CombinedChart.DrawOrder.LINE && mChart.lineData != null) {
                mRenderers.add(MyLineChartRenderer(mChart, mAnimator, mViewPortHandler))
            }
        }
    }
}
