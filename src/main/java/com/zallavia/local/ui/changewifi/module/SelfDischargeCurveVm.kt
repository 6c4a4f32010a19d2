/*
 * Runs the self-discharge screen as a chain of single pass-through requests. initData stops the
 * service's polling and reads the group count, requestData writes the chosen group, and
 * requestGetBatteryData reads the protocol's history blocks in address order. Results reach the
 * page through LiveData fields, and dialogs and toasts go through mAction. Analysis listeners
 * receive this VM and the block index, and nowBatteryCounts holds the data parsed so far between
 * blocks.
 */
package com.zallavia.local.ui.changewifi.module

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.selfdischargecurve.bean.BatteryGroupCountBean
import com.zallavia.local.ui.selfdischargecurve.bean.SelfDischargeCurveBatteryData
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.analysis.bean.AnalysisAddress
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.AnalysisSelfDischargeBatteryDataType
import com.zallavia.local.util.analysis.bean.AnalysisSelfDischargeBatteryNextDataType
import com.zallavia.local.util.analysis.bean.FaultRecordCountType
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import org.greenrobot.eventbus.EventBus

/**
 * 电池自放电曲线：读取电池组数，选组后写入组号，再按块逐帧读出各月数据
 */
class SelfDischargeCurveVm : BaseVM() {

    val mAction = BaseLiveData<SelectModeAction>()
    val batteryCounts = BaseLiveData<List<BatteryGroupCountBean>>()
    val records = BaseLiveData<SelfDischargeCurveBatteryData?>()
    val minYear = BaseLiveData<Int>()
    val maxYear = BaseLiveData<Int>()
    /**
     * Cleared when block 0 is requested, and published to records once the index passes the last
     * block.
     */
    var nowBatteryCounts: SelfDischargeCurveBatteryData? = null

    /**
     * Recomputed on each read and sorted by ascending address, so index 0 is the lowest block.
     */
    private val blocks: List<BlockPointBean>
        get() = ProtocolUtil.getProtocolHistoryPoints(PointUIType.MODULE_SELF_DISCHARGE_CURVE).sortedBy { it.addr }

    /**
     * The unit comes from the point two registers past the first block; for example, a block at
     * 100 reads point 102.0. It is empty when either the block or the point is missing.
     */
    val unit: String
        get() = blocks.firstOrNull()?.let { ProtocolUtil.getProtocolPoints(it.addr + 2.0, 0, true)?.unitValue } ?: ""

    fun showToast(message: String?) {
        mAction.value = SelectModeAction("showToast", message)
    }

    fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    /**
     * 停止轮询后读取电池组数
     */
    fun initData() {
        // Sent before the read, even when the count point is missing and the method returns.
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean("stop_queue")))
        val point = ProtocolUtil.getProtocolPointsFromUserDefined1(PointUIType.BATTERY_GROUP_COUNT, true) ?: return
        mAction.value = SelectModeAction("showWaitingDialog")
        val cmd = Instruct.newReadCmd(DeviceUtil.getAddress(), point.funCode, point.address, 1)
        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String> {
            override fun onSuccess(t: String?) {
                FaultRecordCountType(cmd, t, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        dismissDialog()
                        // A missing or non-Int result becomes 0, which gives an empty list. A
                        // result of 3 gives groups 1, 2 and 3, each labeled from its number.
                        val count = result?.data as? Int ?: 0
                        batteryCounts.value = (1..count).map {
                            BatteryGroupCountBean(it, StringUtils.getString(R.string.local_battery_group, it))
                        }
                    }
                }).startAnalysis()
            }

            override fun onFail(error: String?, e: Exception?) {
                dismissDialog()
                showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    fun requestData(bean: BatteryGroupCountBean?) {
        // A null selection does nothing, not even the waiting dialog.
        bean ?: return
        mAction.value = SelectModeAction("showWaitingDialog")
        requestSetBatteryCount(bean, 0)
    }

    /**
     * 把所选组号写入自放电块的首个寄存器
     */
    fun requestSetBatteryCount(bean: BatteryGroupCountBean, errorCount: Int) {
        // Without a block, the dialog closes and nothing is written.
        val block = blocks.firstOrNull() ?: return dismissDialog()
        val cmd = Instruct.newWriteCmd(DeviceUtil.getAddress(), block.addr, bean.index)
        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String> {
            override fun onSuccess(t: String?) {
                // Checking the answer and taking the next step are left to the set-count listener,
                // which gets the attempt count.
                AnalysisAddress(cmd, t, SelfDischargeCurveSetCountListener(errorCount, this@SelfDischargeCurveVm, bean)).startAnalysis()
            }

            override fun onFail(error: String?, e: Exception?) {
                // Starting from requestData's 0, a failure retries once with 1. A second failure
                // gives up and clears records.
                if (errorCount >= 1) {
                    dismissDialog()
                    showToast(StringUtils.getString(R.string.设置_下发失败))
                    records.value = null
                } else {
                    requestSetBatteryCount(bean, 1)
                }
            }
        })
    }

    /**
     * 读取第 index 块；首块带组号与起始年份（type 0），其后各块接着上一个月份
     */
    fun requestGetBatteryData(index: Int = 0, type: Int = 0) {
        val list = blocks
        // Past the last block, the dialog closes and the year bounds and the collected data are
        // published. For example, years 2022, 2023, 2023 give min 2022 and max 2023, and no data
        // gives null bounds.
        if (index >= list.size) {
            dismissDialog()
            val years = nowBatteryCounts?.battterTimes?.mapNotNull { it.year }
            minYear.value = years?.minOrNull()
            maxYear.value = years?.maxOrNull()
            records.value = nowBatteryCounts
            return
        }
        if (index == 0) nowBatteryCounts = null
        val block = list[index]
        // Reads the block's whole register range with the block's own function code.
        val cmd = Instruct.newReadCmd(DeviceUtil.getAddress(), block.funcode, block.addr, block.regCount)
        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String> {
            override fun onSuccess(t: String?) {
                val last = nowBatteryCounts?.battterTimes?.lastOrNull()
                // && binds first, so this reads (type 0 at block 0) or nothing parsed yet.
                // Otherwise, the next-frame parser continues from the last parsed entry.
                if (type == 0 && index == 0 || last == null) {
                    AnalysisSelfDischargeBatteryDataType(cmd, t, SelfDischargeCurveFirstFrameListener(this@SelfDischargeCurveVm, index)).startAnalysis()
                } else {
                    AnalysisSelfDischargeBatteryNextDataType(last, cmd, t, SelfDischargeCurveSecondFrameListener(this@SelfDischargeCurveVm, index)).startAnalysis()
                }
            }

            // If any block fails, the run ends and records is set to null, so the page gets no
            // partial data.
            override fun onFail(error: String?, e: Exception?) {
                dismissDialog()
                records.value = null
                showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
            }
        })
    }
}
