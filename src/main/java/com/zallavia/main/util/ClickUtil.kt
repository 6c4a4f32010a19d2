/*
 * Every variant funnels into ClickUtils.applySingleDebouncing, passing either a one-element array
 * or the given array, and uses DURATION unless a duration is passed.
 */
package com.zallavia.main.util

import android.view.View
import com.blankj.utilcode.util.ClickUtils

/**
 * Click listeners that ignore further taps on the same view for a while (1 s unless given).
 */
object ClickUtil {

    private const val DURATION = 1000L

    fun applySingleDebouncing(view: View?, duration: Long = DURATION, block: (View) -> Unit) {
        ClickUtils.applySingleDebouncing(arrayOf(view), duration) { block(it) }
    }

    /**
     * Lambda overload with no duration, which resolves to the first variant with DURATION.
     */
    fun applySingleDebouncing(view: View?, listener: (View) -> Unit) = applySingleDebouncing(view, DURATION, listener)

    fun applySingleDebouncing(view: View?, onClickListener: View.OnClickListener?) {
        ClickUtils.applySingleDebouncing(arrayOf(view), DURATION, onClickListener)
    }

    /**
     * JvmName stops this extension's JVM signature from clashing with the member that takes a
     * nullable view, a duration and a block, since both would otherwise compile to the same name
     * and parameters.
     */
    @JvmName("applySingleDebouncingOnView")
    fun View?.applySingleDebouncing(duration: Long = DURATION, block: (View) -> Unit) {
        applySingleDebouncing(this, duration, block)
    }

    fun applySingleDebouncingArray(views: Array<out View?>, block: (View) -> Unit) {
        ClickUtils.applySingleDebouncing(views, DURATION) { block(it) }
    }
}
