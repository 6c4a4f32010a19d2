/*
 * Hands the parsed record list to util.listener.recordData.
 */
package com.zallavia.local.ui.faultrecord.util

import com.zallavia.local.ui.faultrecord.bean.FaultRecordItemBean
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean

/**
 * 录波记录列表的解析结果；解析失败时为 null
 */
class RequestRecordListDataListener(private val util: FaultRecordUtil) : AnalysisListener {
    /**
     * The cast checks only that data is a List; the element type is not checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getResult(result: AnalysisResultBean?) {
        // Data that is not a List also yields null, just like a failed parse.
        util.listener.recordData(if (result?.success == true) result.data as? List<FaultRecordItemBean> else null)
    }
}
