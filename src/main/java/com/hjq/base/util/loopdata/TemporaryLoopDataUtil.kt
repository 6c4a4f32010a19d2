/*
 * Runs a one-second tick on the main thread and calls the registered listener's loopDataNotify on
 * each tick between startLoop and stopLoop.
 */
package com.hjq.base.util.loopdata

import android.os.Handler
import android.os.Looper
import java.lang.ref.SoftReference

/**
 * While started, tells the registered page once a second to poll its temporary data queue.
 */
object TemporaryLoopDataUtil {

    private const val INTERVAL = 1000L
    private val handler = Handler(Looper.getMainLooper())
    private var listener: SoftReference<out LoopDataListener>? = null
    private var running = false

    private val loop = object : Runnable {
        override fun run() {
            // The listener is held through a SoftReference. Once it is cleared, or if none was
            // ever set, ticks keep firing but call nothing.
            listener?.get()?.loopDataNotify()
            handler.postDelayed(this, INTERVAL)
        }
    }

    fun setLoopDataListener(listener: SoftReference<out LoopDataListener>) {
        this.listener = listener
    }

    fun startLoop() {
        // Prevents a second copy of the tick from being queued. The first call comes one interval
        // after start.
        if (running) return
        running = true
        handler.postDelayed(loop, INTERVAL)
    }

    fun stopLoop() {
        running = false
        handler.removeCallbacks(loop)
    }
}
