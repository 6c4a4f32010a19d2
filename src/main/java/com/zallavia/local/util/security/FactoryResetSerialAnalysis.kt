/*
 * Decodes a serial-number string from the reply's data bytes. It reads at most 20 bytes, stops at
 * the first zero byte, and stores the trimmed text as the result data with success set. Absent or
 * empty data marks the result failed.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis

internal class FactoryResetSerialAnalysis(
    requestData: String,
    resultData: String?,
    listener: AnalysisListener
) : IAnalysis(requestData, resultData, listener) {

    override fun customAnalysis(analysisResultBean: AnalysisResultBean) {
        val dataBytes = analysisResultBean.dataBytes
        if (dataBytes == null || dataBytes.isEmpty()) {
            analysisResultBean.success = false
            return
        }
        // Caps the scan, so a 32-byte reply contributes at most its first 20 bytes.
        val maxLen = Math.min(20, dataBytes.size)
        val sb = StringBuilder()
        for (i in 0 until maxLen) {
            val b = dataBytes[i].toInt() and 0xFF
            // 遇到 \0 结束符即截断
            if (b == 0) {
                break
            }
            // Each unsigned byte becomes one char with the same code, 0–255, so multi-byte
            // encodings are not combined.
            sb.append(b.toChar())
        }
        analysisResultBean.data = sb.toString().trim()
        analysisResultBean.success = true
    }
}
