/*
 * Handles the device reply to a history-count request by parsing it with FaultRecordCountType and
 * passing the count to util.listener. A failed parse, data that is not an Int, or a transport
 * failure re-issues the request through HistoryUtil.requestHistoryCount, with errorCount raised by
 * one and the same blockPointBean.
 */
package com.zallavia.local.ui.localhistory.util.history

import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.FaultRecordCountType
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean

/**
 * 历史记录个数的应答：解析出的个数交给监听，失败时最多重读 3 次，之后按 0 条
 */
class RequestHistoryCountCallback(
    private val params: String?,
    private val util: HistoryUtil,
    private val errorCount: Int,
    private val blockPointBean: BlockPointBean?
) : SimpleCallback<String> {

    override fun onSuccess(t: String?) {
        FaultRecordCountType(params, t, object : AnalysisListener {
            override fun getResult(result: AnalysisResultBean?) {
                val count = result?.data as? Int
                // Success alone is not enough: a successful result with a null or non-Int count
                // also goes to retry.
                if (result?.success == true && count != null) util.listener.recordCount(count) else retry()
            }
        }).startAnalysis()
    }

    override fun onFail(error: String?, e: Exception?) = retry()

    private fun retry() {
        // For example, if the first request uses errorCount 0, failures at 0, 1 and 2 retry and
        // the failure at 3 reports 0, so there are four attempts in all.
        if (errorCount >= 3) util.listener.recordCount(0) else util.requestHistoryCount(blockPointBean, errorCount + 1)
    }
}
