/*
 * Abstract reply handler for the battery-count write: a reply text is parsed by AnalysisAddress
 * with no command and the result goes to the subclass's listener, while a failed request gives
 * that listener null.
 */
package com.zallavia.local.ui.dcdc.util

import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.bean.AnalysisAddress

/**
 * 下发电池数量的应答：写应答交给 getAnalysisListener 的解析结果处理，通讯失败按空结果处理
 * （子类自己再写出 SimpleCallback<String>：ZallaviaHttp 只从回调类自身的接口取应答类型）
 */
abstract class SetBatteryNumberCallback : SimpleCallback<String> {

    abstract fun getAnalysisListener(): AnalysisListener

    override fun onSuccess(t: String?) {
        AnalysisAddress(null, t, getAnalysisListener()).startAnalysis()
    }

    override fun onFail(error: String?, e: Exception?) {
        getAnalysisListener().getResult(null)
    }
}
