package com.zallavia.local.ui.dcdc.util

import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.bean.AnalysisAddress

/**
 * 下发电池数量的应答：写应答交给 getAnalysisListener 的解析结果处理，通讯失败按空结果处理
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
