/*
 * Sends a set-point frame through HttpThroughUtil and parses the reply with AnalysisAddress. The
 * outcome reaches the SettingDataListener as exactly one success or fail call per transport
 * result.
 */
package com.zallavia.local.util.analysis.bean.setpoint

import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.SettingDataListener
import com.zallavia.local.util.analysis.bean.AnalysisAddress

/**
 * 下发设点指令；写应答中的寄存器地址交给 success
 */
class SendControlData {
    fun requestSetPointData(data: String?, listener: SettingDataListener) {
        HttpThroughUtil.requestData(data, callback = object : SimpleCallback<String> {
            override fun onStart() {}
            override fun onfinish() {}
            override fun onSuccess(t: String?) {
                AnalysisAddress(data, t, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        // Success needs both a successful analysis and a String in data. Anything
                        // else, including a null result, goes to fail with its failTip, which may
                        // be null.
                        val address = result?.data as? String
                        if (result?.success == true && address != null) listener.success(address) else listener.fail(result?.failTip)
                    }
                }).startAnalysis()
            }

            override fun onFail(error: String?, e: Exception?) {
                // Transport failures pass the error text straight through, and no analysis runs.
                listener.fail(error)
            }
        })
    }
}
