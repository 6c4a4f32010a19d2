/*
 * Re-posts a statistics success action after a one-second delay, counting calls on the fragment.
 */
package com.zallavia.main.ui.station

import kotlinx.coroutines.delay

suspend fun StationMoreDetailFragment.retryStationStatistics(data: StationDetailBean) {
    mTryCount += 1
    // From the 31st call on, it returns at once, with no delay and no post.
    if (mTryCount > 30){
        return
    }
    delay(1000L)
    // Posts the same data again, so observers of the action run their success handling once more.
    mCurrentVM.action.value = StationAction("ACTION_GET_STATION_STATISTICS_SUCCESS", data)
}
