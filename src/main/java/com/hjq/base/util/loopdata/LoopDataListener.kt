/*
 * Callback a page implements to be told it is time to poll.
 */
package com.hjq.base.util.loopdata

interface LoopDataListener {
    fun loopDataNotify()
}
