/*
 * Handles the parsed reply to a battery-count write from DCDCUtil. Any String data counts as
 * success: the number is stored in util.batteryNumber and true is reported.
 */
package com.zallavia.local.ui.dcdc.util

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import timber.log.Timber

class SetBatteryNumberResultListener(val errorCount: Int,val util: DCDCUtil, val number: Int) : AnalysisListener {
    override fun getResult(result: AnalysisResultBean?) {
        if (result?.data != null && result.data is String) {
            Timber.tag("DCDC").d(";地址:" + result.data)
            util.batteryNumber = number
            util.listener.setBatteryNumber(true)
            return
        }
        // Without String data, a non-negative count reports a communication error; only a negative
        // count reissues the write with the count raised by one.
        if (errorCount >= 0) {
            util.listener.setBatteryNumber(false, StringUtils.getString(R.string.通信异常))
        } else {
            util.setBatteryNumber(number,errorCount + 1)
        }
    }
}
