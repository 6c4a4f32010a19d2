/*
 * Waits 700 ms in a coroutine, then calls initGuide(true); cancellation during the wait skips it.
 */
package com.zallavia.main.ui.station

import kotlinx.coroutines.delay

/**
 * 延迟700毫秒后显示引导
 */
suspend fun StationDetailActivity.delayInitGuide() {
    delay(700L)
    initGuide(true)
}
