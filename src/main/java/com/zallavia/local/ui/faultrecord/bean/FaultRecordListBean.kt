/*
 * Both values start at 0 and are set by the caller.
 */
package com.zallavia.local.ui.faultrecord.bean

/**
 * 故障录波记录的读取窗口：起始序号与条数
 */
class FaultRecordListBean {
    var index: Int = 0
    var pageSize: Int = 0
}
