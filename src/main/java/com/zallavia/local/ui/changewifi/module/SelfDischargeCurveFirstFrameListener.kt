/*
 * Handles the parsed first frame of battery data for the self-discharge curve: on success it
 * stores the data on the view model and requests the next frame, and on failure it ends loading.
 */
package com.zallavia.local.ui.changewifi.module

import com.blankj.utilcode.util.ThreadUtils
import com.zallavia.local.ui.selfdischargecurve.bean.SelfDischargeCurveBatteryData
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import timber.log.Timber

class SelfDischargeCurveFirstFrameListener(private val vm:SelfDischargeCurveVm,private val index:Int) : AnalysisListener {
    override fun getResult(result: AnalysisResultBean?) {
        // On failure it closes the dialog and clears records, and the fail tip shows after 200 ms
        // on the UI thread.
        if(result == null || !result.success){
            vm.dismissDialog()
            vm.records.value = null
            ThreadUtils.runOnUiThreadDelayed({
                vm.showToast(result?.failTip)
            },200)
        }else{
            (result.data as? SelfDischargeCurveBatteryData)?.let {
                vm.nowBatteryCounts = it
                Timber.tag("Test").d("电池组号数据:第一帧解析完毕：${vm.nowBatteryCounts?.battterTimes}")
            }
            vm.requestGetBatteryData(index+1)
        }
    }
}
