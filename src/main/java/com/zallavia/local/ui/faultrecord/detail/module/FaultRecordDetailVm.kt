/*
 * Drives one fault record's detail page: requests go through FaultRecordUtil and results return as
 * LocalEventBean events that the page passes to dealLocalInfo. A channel count reply closes the
 * waiting dialog, stores the ChannelBean and, when it has channels, starts reading the current
 * channel's wave; each wave package then updates waveData and is appended to totalWaveData.
 * FaultRecordUtil.startTimeDetailData is the shared switch: requestCountData sets it and exit
 * clears it, which stops package reads in progress.
 */
package com.zallavia.local.ui.faultrecord.detail.module

import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.faultrecord.bean.FaultRecordItemBean
import com.zallavia.local.ui.faultrecord.bean.FaultWaveBean
import com.zallavia.local.ui.faultrecord.detail.bean.ChannelBean
import com.zallavia.local.ui.faultrecord.util.FaultRecordUtil
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.ModelUtil
import org.greenrobot.eventbus.EventBus

/**
 * 故障录波详情：下发记录时间、等待设备准备波形（进度），读取通道信息，再按包读取所选通道的波形
 */
class FaultRecordDetailVm : BaseVM() {

    val mAction = BaseLiveData<SelectModeAction>()
    val counts = BaseLiveData<ChannelBean?>()
    val countProgress = BaseLiveData<Int>()
    val waveData = BaseLiveData<FaultWaveBean>()
    /**
     * Plain list, not LiveData; it gathers every sample of the channel shown and is cleared before
     * each new channel read.
     */
    val totalWaveData: MutableList<Int> = ArrayList()

    fun initData() {
        // Posts a doubly wrapped stop_queue service event on EventBus for the current model.
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean("stop_queue")))
    }

    fun requestCountData(item: FaultRecordItemBean?) {
        mAction.value = SelectModeAction("showWaitingDialog")
        FaultRecordUtil.startTimeDetailData = true
        FaultRecordUtil.requestReCordChannelCount(item)
    }

    fun changeChannel(channel: Int) {
        // Ignored until a channel count has arrived.
        val bean = counts.value ?: return
        bean.channel = channel
        // Cleared first so samples of two channels are not mixed.
        totalWaveData.clear()
        FaultRecordUtil.requestSetChannelWaveData(bean)
    }

    fun exit() {
        FaultRecordUtil.startTimeDetailData = false
    }

    fun dealLocalInfo(event: LocalEventBean) {
        event.keyEvent?.forEach {
            when (it.type) {
                "fault_record_channel_progress" -> countProgress.value = it.data as? Int
                "fault_record_channel_count" -> {
                    mAction.value = SelectModeAction("dismissWaitingDialog")
                    val bean = it.data as? ChannelBean
                    counts.value = bean
                    // A null bean or zero channels leaves the dialog closed and starts no wave
                    // read.
                    if (bean != null && bean.channelCount > 0) {
                        totalWaveData.clear()
                        FaultRecordUtil.requestSetChannelWaveData(bean)
                    }
                }
                "fault_record_channel_data" -> (it.data as? FaultWaveBean)?.let { wave ->
                    totalWaveData.addAll(wave.packageData)
                    waveData.value = wave
                }
            }
        }
    }
}
