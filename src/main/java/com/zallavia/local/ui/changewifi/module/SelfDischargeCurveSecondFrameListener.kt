/*
 * Handles the parsed second frame: on success its battery times are appended to the first frame's
 * data on the view model before the next request, and failure is handled as for the first frame.
 */
package com.zallavia.local.ui.changewifi.module

import com.blankj.utilcode.util.ThreadUtils
import com.zallavia.local.ui.selfdischargecurve.bean.SelfDischargeCurveBatteryData
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import timber.log.Timber

class SelfDischargeCurveSecondFrameListener(
    private val vm: SelfDischargeCurveVm,
    private val index: Int
) : AnalysisListener {
    override fun getResult(result: AnalysisResultBean?) {
        if (!(result?.success ?: false)) {
            vm.dismissDialog()
            vm.records.value = null
            ThreadUtils.runOnUiThreadDelayed({
                vm.showToast(result?.failTip)
            }, 200)
        } else {
            (result?.data as? SelfDischargeCurveBatteryData)?.let {
                // Appending is skipped when the first frame stored no data or no time list.
                it.battterTimes?.let { bt ->
                    vm.nowBatteryCounts?.battterTimes?.addAll(bt)
                }
                Timber.tag("Test").d("电池组号数据:第二帧解析完毕：${it.battterTimes}")
            }
            vm.requestGetBatteryData(index + 1,1)
        }
    }
}
