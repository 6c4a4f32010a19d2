package com.zallavia.main.ui.station

fun reloadStation(activity: StationDetailActivity) {
    // The flag is set even when no view model is present, in which case no request is made.
    activity.mReload = true
    val currentVM = activity.mCurrentVM
    currentVM?.getStationOverview(
        activity.lifecycleOwner,
        activity.context,
        activity.stationId
    )
}
