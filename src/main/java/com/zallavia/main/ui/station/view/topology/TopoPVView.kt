package com.zallavia.main.ui.station.view.topology

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.blankj.utilcode.util.SizeUtils
import com.zallavia.main.ui.station.view.StationTopologyPVView
import kotlin.math.abs

/**
 * Power flow of a PV-only station: PV on the left, grid on the right, the inverter in the centre.
 * The drawing is [StationTopologyPVView]'s; this adds the node titles and the centre tap.
 */
class TopoPVView(context: Context, attributeSet: AttributeSet?) : StationTopologyPVView(context, attributeSet) {

    private var mOnCenterClickListener: OnCenterClickListener? = null

    fun setPvTitle(text: String) {
        ltOutValue = text
        invalidate()
    }

    fun setGridTitle(text: String) {
        rtOutValue = text
        invalidate()
    }

    fun setOnCenterClickListener(onCenterClickListener: OnCenterClickListener) {
        mOnCenterClickListener = onCenterClickListener
    }

    /** A touch within 40 dp of the centre node counts as a tap on it. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val r = SizeUtils.dp2px(40f)
        if (event.action == MotionEvent.ACTION_DOWN && abs(event.x - mCenterPosition[0]) < r && abs(event.y - mCenterPosition[1]) < r) {
            mOnCenterClickListener?.onCenterClick()
        }
        return true
    }

    interface OnCenterClickListener {
        fun onCenterClick()
    }
}
