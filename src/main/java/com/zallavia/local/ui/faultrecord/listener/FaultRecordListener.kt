/*
 * Callbacks for record count, record list, channel info, progress and per-package wave data;
 * FaultRecordUtilListener turns each into an EventBus event.
 */
package com.zallavia.local.ui.faultrecord.listener

import com.zallavia.local.ui.faultrecord.bean.FaultRecordItemBean
import com.zallavia.local.ui.faultrecord.bean.FaultWaveBean
import com.zallavia.local.ui.faultrecord.detail.bean.ChannelBean

/**
 * 故障录波读取结果
 */
interface FaultRecordListener {
    fun recordCount(count: Int)

    fun recordData(list: List<FaultRecordItemBean>?)

    fun channelCount(bean: ChannelBean)

    fun channelCountProgress(progress: Int)

    fun channelData(bean: FaultWaveBean)
}
