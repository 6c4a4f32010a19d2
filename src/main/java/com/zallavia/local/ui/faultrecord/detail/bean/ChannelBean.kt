/*
 * channel starts at 1 and is changed by FaultRecordDetailVm.changeChannel before a new wave read;
 * the errorTip constructor marks a failed read.
 */
package com.zallavia.local.ui.faultrecord.detail.bean

/**
 * 录波通道信息：通道数、采样点数、故障点标题、当前通道；errorTip 为读取失败的提示
 */
class ChannelBean() {
    var channel: Int = 1
    var channelCount: Int = 0
    var samplingCount: Int = 0
    var faultAddressTitle: String? = null
    var errorTip: String? = null

    constructor(errorTip: String?) : this() {
        this.errorTip = errorTip
    }
}
