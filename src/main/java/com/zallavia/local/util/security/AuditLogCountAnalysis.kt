/*
 * Reads an audit-log record count from the first two data bytes and stores it as the result data.
 * Any bytes after the first two are ignored.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis

internal class AuditLogCountAnalysis(
    requestData: String,
    resultData: String?,
    listener: AnalysisListener
) : IAnalysis(requestData, resultData, listener) {

    override fun customAnalysis(analysisResultBean: AnalysisResultBean) {
        // Absent data returns without touching success. Data shorter than two bytes marks the
        // result failed.
        val dataBytes = analysisResultBean.dataBytes ?: return
        if (dataBytes.size < 2) {
            analysisResultBean.success = false
            return
        }

        // 取前 2 个字节解析为整数 (U16)
        val countBytes = ByteArray(2)
        System.arraycopy(dataBytes, 0, countBytes, 0, 2)
        // The two bytes are combined by ByteUtils.bytes2Int, the same helper the record parser
        // uses for its U16 fields.
        val count = ByteUtils.bytes2Int(countBytes)

        analysisResultBean.data = count
    }
}
