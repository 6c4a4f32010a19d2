/*
 * Handles the reply to setting the battery group count, then starts reading battery data or
 * retries once.
 */
package com.zallavia.local.ui.changewifi.module

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.R
import com.zallavia.local.ui.selfdischargecurve.bean.BatteryGroupCountBean
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import timber.log.Timber

class SelfDischargeCurveSetCountListener(
    private val errorCount: Int,
    private val vm: SelfDischargeCurveVm,
    private val batteryGroupCountBean: BatteryGroupCountBean
) : AnalysisListener {
    override fun getResult(result: AnalysisResultBean?) {
        // Success is judged by the data being a String, not by result.success; the read is delayed
        // 3000 ms on the UI thread.
        if (result?.data is String) {
            Timber.tag("Test")
                .d("设置电池组号:设置成功:${result.originalData};设置地址：${result.data}")
            ThreadUtils.runOnUiThreadDelayed({
                vm.requestGetBatteryData()
            }, 3000)
        } else {
            // A listener built with errorCount 0 retries with 1; at 1 or more it shows the failure
            // and clears records.
            if (errorCount >= 1) {
                vm.showToast(StringUtils.getString(R.string.设置_下发失败))
                vm.records.value = null

            } else {
                vm.requestSetBatteryCount(batteryGroupCountBean, 1)
            }
        }
    }
}
