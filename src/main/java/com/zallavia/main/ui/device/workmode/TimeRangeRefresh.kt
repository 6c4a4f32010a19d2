package com.zallavia.main.ui.device.workmode

import androidx.recyclerview.widget.RecyclerView
import com.hjq.demo.R
import kotlinx.coroutines.delay

/**
 * 结束时间修改后: once the changed row has been laid out again (its view may be a rebound one),
 * sets the add buttons anew, since a row's end decides whether a range still fits after it.
 */
internal suspend fun notifyTimeRangeEndChanged(fragment: ModeTimeRangeFragment, position: Int) {
    if (fragment.isAdded) refreshMaxTimeRangeState(fragment)
}

/**
 * 是否禁用添加, per row, once the list has laid out its rows: a row's add button is usable while a
 * range of at least one minute still fits after it (the same 3-minute rule as adding) and the list
 * is below its cap (timeRangePerMax ranges in mode 2, twice that in the others, as
 * checkIsMaxTimeRange counts).
 */
internal suspend fun refreshMaxTimeRangeState(fragment: ModeTimeRangeFragment) {
    delay(100)
    val rv = fragment.getMView()?.findViewById<RecyclerView>(R.id.rv_mode_time_range) ?: return
    val adapter = rv.adapter as? TimeRangeAdapter ?: return
    val data = adapter.data
    if (data.isEmpty()) return
    val atCap = data.size >= if (fragment.modeType == 2) fragment.timeRangePerMax else fragment.timeRangePerMax * 2
    for (i in data.indices) {
        val nextStart = if (i == data.size - 1) 1439 + 1 else fragment.transTimeToInt(data[i + 1].startTime)
        val fits = nextStart - fragment.transTimeToInt(data[i].endTime) >= 3
        adapter.getViewByPosition(i, R.id.iv_time_range_add)?.isEnabled = fits && !atCap
    }
}
