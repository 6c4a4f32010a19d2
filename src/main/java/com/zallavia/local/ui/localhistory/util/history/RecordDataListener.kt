/*
 * Checks a parsed record-data reply against the record type that was requested. A matching reply
 * is passed to the HistoryUtil listener; otherwise the whole configure-then-read sequence is
 * started again until the error count runs out.
 */
package com.zallavia.local.ui.localhistory.util.history

import com.zallavia.local.ui.localhistory.bean.RecordIndexBean
import com.zallavia.local.ui.localhistory.util.history.bean.RecordInfoBean
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import timber.log.Timber

internal class RecordDataListener(
    private val recordCountBean: RecordIndexBean,
    private val errorCount: Int,
    private val historyUtil: HistoryUtil
) : AnalysisListener {
    override fun getResult(result: AnalysisResultBean?) {
        val data:RecordInfoBean? = result?.data as? RecordInfoBean
        Timber.tag("History_Data").d("记录数据:"+result?.data)
        // A null reply or a different type is retried while errorCount is 4 or less. After that,
        // the data is forwarded as it is, even if it is null or the wrong type.
        if (data==null || data.type!=recordCountBean.type){
            if (errorCount>4) {
                historyUtil.listener.recordData(data)
            }else{
                Timber.tag("History_Data").d("记录数据错误:准备重试$errorCount")
                // The retry goes back to requestHistory, so the configuration is sent again, not
                // only the read.
                historyUtil.requestHistory(recordCountBean,errorCount+1)
            }
        }else{
            historyUtil.listener.recordData(data)
        }
    }
}
