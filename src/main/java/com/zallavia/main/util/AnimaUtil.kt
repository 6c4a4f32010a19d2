package com.zallavia.main.util

import android.animation.ValueAnimator
import android.view.View
import android.widget.LinearLayout

/**
 * Shows or hides a view in a weighted LinearLayout row by growing or shrinking its weight, so it
 * slides in from or out to the right.
 */
object AnimaUtil {

    fun slideInRightWithWeight(view: View, duration: Int, params: LinearLayout.LayoutParams) {
        val weight = params.weight
        view.visibility = View.VISIBLE
        animate(view, params, 0f, weight, duration) {}
    }

    fun slideOutRightWithWeight(view: View, duration: Int, params: LinearLayout.LayoutParams) {
        val weight = params.weight
        animate(view, params, weight, 0f, duration) {
            view.visibility = View.GONE
            params.weight = weight
            view.layoutParams = params
        }
    }

    private fun animate(view: View, params: LinearLayout.LayoutParams, from: Float, to: Float, duration: Int, end: () -> Unit) {
        ValueAnimator.ofFloat(from, to).apply {
            this.duration = duration.toLong()
            addUpdateListener {
                params.weight = it.animatedValue as Float
                view.layoutParams = params
                if (it.animatedFraction >= 1f) end()
            }
        }.start()
    }
}
