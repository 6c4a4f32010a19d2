/*
 * Callback pair for history reads: a record count, and one page of records that may be null.
 */
package com.zallavia.local.ui.localhistory.util.history

import com.zallavia.local.ui.localhistory.util.history.bean.RecordInfoBean

/**
 * 历史记录读取结果
 */
interface HistoryListener {
    fun recordCount(count: Int)

    fun recordData(info: RecordInfoBean?)
}
