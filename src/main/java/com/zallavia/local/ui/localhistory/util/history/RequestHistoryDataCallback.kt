/*
 * Receives one page of history data. A reply is parsed by HistoryDataType, and RecordDataListener
 * gets the same page request, errorCount and util to judge the outcome.
 */
package com.zallavia.local.ui.localhistory.util.history

import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.localhistory.bean.RecordIndexBean
import com.zallavia.local.util.analysis.bean.HistoryDataType

/**
 * 一页历史记录的应答：解析后由 RecordDataListener 校验，通讯失败时从写配置起重试
 */
class RequestHistoryDataCallback(
    private val recordIndexBean: RecordIndexBean,
    private val params: String?,
    private val errorCount: Int,
    private val util: HistoryUtil
) : SimpleCallback<String> {

    override fun onSuccess(t: String?) {
        HistoryDataType(recordIndexBean, params, t, RecordDataListener(recordIndexBean, errorCount, util)).startAnalysis()
    }

    override fun onFail(error: String?, e: Exception?) {
        // The request is retried while errorCount is 4 or less; starting from 0, that allows six
        // attempts before null is reported.
        if (errorCount > 4) util.listener.recordData(null) else util.requestHistory(recordIndexBean, errorCount + 1)
    }
}
