package com.zallavia.main.ui.device.workmode

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hjq.demo.R
import kotlinx.coroutines.delay

/**
 * 结束时间修改后: waits for the posted footer/chart updates, then scrolls the list so the row after
 * the edited one (or the footer, after the last row) is in view.
 */
internal suspend fun notifyTimeRangeEndChanged(fragment: ModeTimeRangeFragment, position: Int) {
    delay(100)
    val rv = fragment.getMView()?.findViewById<RecyclerView>(R.id.rv_mode_time_range) ?: return
    val adapter = rv.adapter as? TimeRangeAdapter ?: return
    if (!fragment.isAdded) return
    rv.scrollToPosition(minOf(position + 1, adapter.itemCount - 1).coerceAtLeast(0))
}

/**
 * 是否禁用添加, per row: a row's add button is usable while a range of at least one minute still
 * fits after it (the same 3-minute rule as adding) and the list is not at its cap (footer hidden
 * although the last range does not reach the end of the day).
 */
internal suspend fun refreshMaxTimeRangeState(fragment: ModeTimeRangeFragment) {
    val rv = fragment.getMView()?.findViewById<RecyclerView>(R.id.rv_mode_time_range) ?: return
    val adapter = rv.adapter as? TimeRangeAdapter ?: return
    val data = adapter.data
    if (data.isEmpty()) return
    val lastEnd = data[data.size - 1].endTime
    val footerShown = adapter.footerLayout?.getChildAt(0)?.visibility == View.VISIBLE
    val atCap = !footerShown && lastEnd != "23:59" && lastEnd != "23:58"
    for (i in data.indices) {
        val nextStart = if (i == data.size - 1) 1439 + 1 else fragment.transTimeToInt(data[i + 1].startTime)
        val fits = nextStart - fragment.transTimeToInt(data[i].endTime) >= 3
        adapter.getViewByPosition(i, R.id.iv_time_range_add)?.isEnabled = fits && !atCap
    }
}
