/*
 * Suspends between two view-model requests: station info for mStationId, which falls back to 0
 * when null, then homepage announcements 200 ms later.
 */
package com.zallavia.main.ui.home.main


import kotlinx.coroutines.delay

/**
 * 加载电站信息，稍后查询首页公告
 */
suspend fun SingleMicroStationFragment.initListenerCoroutine() {
    // 初始化基本信息
    this.mCurrentVM.getMicroGridStationInfo(
        this, this.mContext, this.mStationId ?: 0L
    )
    delay(200)
    this.mAgentHomeVm.findShowOnHomepageAnnouncement(lifecycleOwner, mContext)
}
