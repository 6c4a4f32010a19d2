/*
 * Suspend function object run after a station overview loads. It passes the overview to the
 * fragment's station info loading, then starts the station guide.
 */
package com.zallavia.main.ui.home.main

import com.zallavia.main.ui.station.StationOverviewBean
import kotlinx.coroutines.CoroutineScope

/**
 * 电站概览成功后的后续加载：电站信息、状态与拓扑（hadPv 已在调用处写入各详情页），然后是首次的电站引导
 * （已引导过则直接取首页公告）
 */
internal class WorkModeOverviewBlock(
    private val fragment: SingleStationHomeFragment,
    private val overview: StationOverviewBean?,
    @Suppress("UNUSED_PARAMETER") hadPv: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.loadStationInfo(overview)
        fragment.initGuide()
    }
}
