/*
 * Refreshes the host HomeActivity first, waits 300 ms, then reloads the profile, home info,
 * homepage announcement and message state.
 */
package com.zallavia.main.ui.home.main

import com.zallavia.main.ui.home.HomeActivity

suspend fun HomeFragment.refreshHomeData() {
    (activity as? HomeActivity)?.refreshHome()
    kotlinx.coroutines.delay(300L)
    mMineVm.loadPersonInfo(lifecycleOwner)
    mCurrentVM.getHomeInfo(lifecycleOwner, mContext)
    mAgentHomeVm.findShowOnHomepageAnnouncement(lifecycleOwner, mContext)
    mMineVm.hasMessage(lifecycleOwner)
}
