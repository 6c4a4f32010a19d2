/*
 * Parses the security version reply into SecurityVersionData and picks one of two layouts by
 * payload length. A payload of more than four bytes is read as version text, and one of four or
 * fewer as two switch values. An empty or missing payload marks the result failed and sets no
 * data.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis

class SecurityVersionAnalysis(requestData: String?, resultData: String?, analysisListener: AnalysisListener?) : IAnalysis(requestData, resultData, analysisListener) {

    override fun customAnalysis(resultBean: AnalysisResultBean) {
        val dataBytes = resultBean.dataBytes

        if (dataBytes == null || dataBytes.isEmpty()) {
            resultBean.success = false
            return
        }

        // Longer payloads carry a zero-terminated version string, shorter ones the switch values
        if (dataBytes.size > 4) {
            // Reads at most the first ten bytes and stops at the first zero byte. Each byte
            // becomes the char with that code (0–255), and surrounding whitespace is trimmed. In
            // this layout both switches are reported as 0.
            val maxLen = minOf(10, dataBytes.size)
            val sb = StringBuilder()
            for (i in 0 until maxLen) {
                val byteValue = (dataBytes[i].toInt() and 0xFF)
                if (byteValue == 0) break
                sb.append(byteValue.toChar())
            }
            val versionString = sb.toString().trim()
            resultBean.data = SecurityVersionData(
                rawVersion = versionString,
                switchWifi = 0,
                switchPc = 0
            )
            resultBean.success = true
        } else {

            // Each switch is the two-byte value at its offset, and a missing pair gives 0.
            // Example: a 3-byte payload yields wifi from bytes 0–1 and pc as 0.
            val wifiValue = if (dataBytes.size >= 2) {
                ByteUtils.bytes2Int(byteArrayOf(dataBytes[0], dataBytes[1]))
            } else {
                0
            }

            val pcValue = if (dataBytes.size >= 4) {
                ByteUtils.bytes2Int(byteArrayOf(dataBytes[2], dataBytes[3]))
            } else {
                0
            }

            resultBean.data = SecurityVersionData(
                rawVersion = "",
                switchWifi = wifiValue,
                switchPc = pcValue
            )
            resultBean.success = true
        }
    }
}
