/*
 * Mutable holder for one parsed page of records; records stays null until set.
 */
package com.zallavia.local.ui.localhistory.util.history.bean

/**
 * 设备回传的一页历史记录
 */
class RecordInfoBean {
    var type: Int = 0
    var index: Int = 0
    var length: Int = 0
    var records: List<RecordBean>? = null
}
