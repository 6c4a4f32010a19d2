/*
 * Turns each FaultRecordListener callback into a typed event on the default EventBus, with the
 * same double LocalEventBean wrapping as the electric info listener. The type strings are the ones
 * FaultRecordDetailVm.dealLocalInfo matches, so changing one here leaves that page ignoring the
 * event.
 */
package com.zallavia.local.ui.faultrecord.util

import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.faultrecord.bean.FaultRecordItemBean
import com.zallavia.local.ui.faultrecord.bean.FaultWaveBean
import com.zallavia.local.ui.faultrecord.detail.bean.ChannelBean
import com.zallavia.local.ui.faultrecord.listener.FaultRecordListener
import com.zallavia.local.util.ModelUtil
import org.greenrobot.eventbus.EventBus

/**
 * 把故障录波结果作为本地事件发给页面
 */
class FaultRecordUtilListener : FaultRecordListener {

    override fun recordCount(count: Int) = post("fault_record_count", count)

    override fun recordData(list: List<FaultRecordItemBean>?) = post("fault_record_list", list)

    override fun channelCount(bean: ChannelBean) = post("fault_record_channel_count", bean)

    override fun channelCountProgress(progress: Int) = post("fault_record_channel_progress", progress)

    override fun channelData(bean: FaultWaveBean) = post("fault_record_channel_data", bean)

    /**
     * The inner bean carries the type and data with a null middle argument; the outer one adds the
     * current model.
     */
    private fun post(type: String, data: Any?) {
        EventBus.getDefault().post(LocalEventBean(ModelUtil.getModel(), LocalEventBean(type, null, data)))
    }
}
