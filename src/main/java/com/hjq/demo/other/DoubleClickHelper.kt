package com.hjq.demo.other

import android.os.SystemClock

/**
 * Tells whether a click follows the previous one closely enough to count as a double click.
 */
object DoubleClickHelper {

    private val timeArray = LongArray(2)

    fun isOnDoubleClick(time: Long = 1500): Boolean {
        System.arraycopy(timeArray, 1, timeArray, 0, timeArray.size - 1)
        timeArray[timeArray.size - 1] = SystemClock.uptimeMillis()
        return timeArray[0] >= SystemClock.uptimeMillis() - time
    }
}
