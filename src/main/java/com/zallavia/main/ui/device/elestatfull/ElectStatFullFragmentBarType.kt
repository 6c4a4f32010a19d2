/*
 * Switches the chart's curve type after a half-second pause and reloads statistics for the current
 * period.
 */
package com.zallavia.main.ui.device.elestatfull

import com.zallavia.main.ui.device.elestat.ElectStatVm
import kotlinx.coroutines.delay

/** 图表切换曲线类型 */
suspend fun ElectStatFullFragment.applyBarType(barType: String) {
    delay(500L)
    // An empty barType falls back to the first type the view model holds, or to an empty string if
    // there is none.
    mType = barType.ifEmpty { (mCurrentVM as ElectStatVm).barTypes.value?.firstOrNull()?.type ?: "" }
    if (mDateType == 1)
        (mCurrentVM as ElectStatVm).getElectricityStatistics(lifecycleOwner, mContext, mDeviceId, mDateType, mEndTime, mType)
    else
        (mCurrentVM as ElectStatVm).getElectricityStatistics(lifecycleOwner, mContext, mDeviceId, mDateType, mStartTime, mType)
}
