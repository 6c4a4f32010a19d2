/*
 * Builds a row of labels, each with a small oval dot in its colour, and inserts it directly after
 * the chart inside the chart's parent. The row is tagged so hide can find and remove it. show
 * calls hide first, so repeated calls replace the row instead of stacking new ones.
 */
package com.zallavia.main.ui.station.chart

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.hjq.demo.R

/**
 * A legend row of coloured dots and labels placed under a chart. It needs the chart to sit in a
 * vertical LinearLayout; elsewhere [show] returns false and the caller keeps the chart's own legend.
 */
object ChartCustomLegendHelper {

    /**
     * color is a colour int passed straight to GradientDrawable.setColor, not a resource id.
     */
    class LegendItem(val label: String?, val color: Int)

    private const val TAG = "chart_custom_legend"

    fun show(context: Context?, chart: View, items: List<LegendItem>): Boolean {
        val parent = chart.parent as? LinearLayout ?: return false
        if (context == null || parent.orientation != LinearLayout.VERTICAL) return false
        hide(chart)
        val row = LinearLayout(context).apply {
            tag = TAG
            gravity = Gravity.CENTER
            setPadding(0, SizeUtils.dp2px(4f), 0, SizeUtils.dp2px(4f))
        }
        for (item in items) {
            row.addView(TextView(context).apply {
                text = item.label
                textSize = 12f
                setTextColor(ContextCompat.getColor(context, R.color.kh_neutral_color_black_3c445e))
                compoundDrawablePadding = SizeUtils.dp2px(4f)
                setPadding(SizeUtils.dp2px(6f), 0, SizeUtils.dp2px(6f), 0)
                // setCompoundDrawables draws a drawable at its own bounds, so the 8dp bounds set
                // below give the dot its size.
                val size = SizeUtils.dp2px(8f)
                setCompoundDrawables(GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(item.color)
                    setBounds(0, 0, size, size)
                }, null, null, null)
            })
        }
        // The index just after the chart places the row below it. An empty items list still adds
        // an empty padded row and returns true.
        parent.addView(row, parent.indexOfChild(chart) + 1,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return true
    }

    /**
     * Works with any ViewGroup parent and removes the first tagged view that findViewWithTag
     * returns. It does nothing when the chart has no parent or no row exists.
     */
    fun hide(chart: View) {
        val parent = chart.parent as? ViewGroup ?: return
        parent.findViewWithTag<View>(TAG)?.let { parent.removeView(it) }
    }
}
