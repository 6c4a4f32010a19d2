/*
 * Reloads the home page: sets the reload flag, refreshes a HomeActivity host, then calls four
 * view-model loads, each 200 ms after the last.
 */
package com.zallavia.main.ui.home.main

import com.zallavia.main.ui.home.HomeActivity
import kotlinx.coroutines.delay

/**
 * 重新刷新页面中的数据
 */
suspend fun SingleStationHomeFragment.reloadStationHome() {
    mReload = true
    val activity = activity
    if (activity is HomeActivity) {
        activity.refreshHome()
    }
    delay(200)
    // Skipped if mCurrentVM is null; a missing station id sends 0.
    mCurrentVM?.getStationOverview(lifecycleOwner, mContext, mStationId ?: 0)
    delay(200)
    mMineVm.loadPersonInfo(lifecycleOwner)
    delay(200)
    mAgentHomeVm.findShowOnHomepageAnnouncement(lifecycleOwner, mContext)
    delay(200)
    mMineVm.hasMessage(lifecycleOwner)
}
