package com.zallavia.main.ui.station.stationfullscreen

import com.hjq.base.util.NumberUtil
import kotlinx.coroutines.delay

/**
 * Waits briefly, then selects the bar type (falling back to the first known type)
 * and reloads the station statistics for it.
 */
internal suspend fun loadBarType(barType: String, fragment: StationFullDetailForMicroFragment) {
    delay(500)
    // An empty barType falls back to the first known type. If the type list is null, mType becomes
    // "".
    fragment.mType = barType.ifEmpty { fragment.mCurrentVM.barTypes.value?.firstOrNull()?.type ?: "" }
    fragment.mCurrentVM.barTypes.value?.forEach {
        // If several entries share the type, the last one's name wins. With no match,
        // mSelectBarName keeps its previous value.
        if (it.type == fragment.mType) {
            fragment.mSelectBarName = it.name ?: ""
        }
    }
    fragment.mCurrentVM.getStationStatistics(
        fragment,
        fragment.mContext,
        fragment.stationId,
        NumberUtil.parseInt(fragment.mType),
        fragment.mDateType,
        fragment.mStartTime,
        fragment.mEndTime
    )
}
