/*
 * Turns a parsed record count into util.listener.recordCount; data that is not an Int also counts
 * as 0.
 */
package com.zallavia.local.ui.faultrecord.util

import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean

/**
 * 录波记录总数的解析结果；解析失败按 0 条
 */
class RequestReCordCountListener(private val util: FaultRecordUtil) : AnalysisListener {
    override fun getResult(result: AnalysisResultBean?) {
        util.listener.recordCount(if (result?.success == true) result.data as? Int ?: 0 else 0)
    }
}
