/*
 * Draws a fixed-height day bar: grey across the full width, then each period as a coloured
 * rectangle placed by its minutes since midnight out of 1440. setTimeRangeList copies the list and
 * redraws, so later additions to the caller's list do not show until the list is set again.
 */
package com.zallavia.main.ui.device.workmode.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.zallavia.main.ui.device.workmode.bean.TimeRangeBean

/**
 * A 24-hour bar with each period of the list drawn in its colour over a grey day.
 */
class TimeRangeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object {
        @JvmField
        val defaultColors = intArrayOf(Color.parseColor("#FF8A3D"), Color.parseColor("#3D8BFF"), Color.parseColor("#2BC48A"))
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var ranges: List<TimeRangeBean> = emptyList()

    fun setTimeRangeList(list: List<TimeRangeBean>?) {
        ranges = list?.toList() ?: emptyList()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is 16 dp, limited by the parent's spec, and the width takes whatever size is
        // offered.
        val h = (16 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    /**
     * A missing or unparsable part counts as 0, so null gives 0, "7" gives 420 and "07:30" gives
     * 450.
     */
    private fun minutes(t: String?): Int {
        val p = t?.split(":") ?: return 0
        return (p.getOrNull(0)?.trim()?.toIntOrNull() ?: 0) * 60 + (p.getOrNull(1)?.trim()?.toIntOrNull() ?: 0)
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        paint.color = Color.parseColor("#EEEEEE")
        canvas.drawRect(0f, 0f, w, height.toFloat(), paint)
        for (r in ranges) {
            paint.color = r.color
            // The end is inclusive: adding one minute makes 00:00 to 23:59 reach 1440/1440, the
            // full width.
            canvas.drawRect(w * minutes(r.startTime) / 1440f, 0f, w * (minutes(r.endTime) + 1) / 1440f, height.toFloat(), paint)
        }
    }
}
