/*
 * Reads the total number of power schedule log entries from a reply: customAnalysis converts the
 * first two data bytes with ByteUtils.bytes2Int and stores the result in bean.data.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis

/**
 * 功率调度日志总数目数据解析类
 */
internal class PowerScheduleLogCountAnalysis(
    requestData: String,
    resultData: String?,
    listener: AnalysisListener,
) : IAnalysis(requestData, resultData, listener) {

    override fun customAnalysis(bean: AnalysisResultBean) {
        val dataBytes = bean.dataBytes ?: return
        // Fewer than two bytes marks the parse as failed, while null data leaves the bean
        // unchanged.
        if (dataBytes.size < 2) {
            bean.success = false
            return
        }

        val head = dataBytes.copyOfRange(0, 2)
        val total = ByteUtils.bytes2Int(head)
        bean.data = total
    }
}
