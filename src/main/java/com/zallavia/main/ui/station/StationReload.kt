/*
 * Sets mReload, then asks the current view model to fetch the station overview again.
 */
package com.zallavia.main.ui.station

fun reloadStation(activity: StationDetailActivity) {
    activity.mReload = true
    activity.mCurrentVM?.getStationOverview(
        activity.lifecycleOwner,
        activity.context,
        activity.stationId
    )
}
