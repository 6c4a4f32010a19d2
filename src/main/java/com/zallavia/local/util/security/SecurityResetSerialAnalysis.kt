/*
 * Turns the raw bytes of the reset-serial reply into a trimmed text string stored in the bean's
 * data. An empty or missing payload is marked unsuccessful, so SecurityResetPasswordUtil reports
 * null.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis

/**
 * 管理员重置标识解析类（FUNC 0x47, 51242, 10 个寄存器 = 20 字节 ASCII）
 *
 * 响应报文最多取 20 字节，以 ASCII 编码拼接，遇到 0 字节截止。
 */
internal class SecurityResetSerialAnalysis(requestData: String?, resultData: String?, listener: AnalysisListener?) :
    IAnalysis(requestData, resultData, listener) {

    override fun customAnalysis(bean: AnalysisResultBean) {
        val rawData = bean.dataBytes
        if (rawData == null || rawData.isEmpty()) {
            bean.success = false
            return
        }
        // At most 20 bytes are read. A 24-byte payload uses only its first 20 bytes, and an 8-byte
        // payload uses all 8.
        val actualLen = minOf(SecurityResetPasswordUtil.SERIAL_REG_COUNT * 2, rawData.size)
        val sb = StringBuilder()
        for (i in 0 until actualLen) {
            // Masking keeps bytes of 0x80 and above as 128..255 rather than negative numbers, so
            // each byte maps to one character.
            val b = rawData[i].toInt() and 0xFF
            // The first zero byte ends the text, and any bytes after it are ignored even if they
            // are not zero.
            if (b == 0) break
            sb.append(b.toChar())
        }
        bean.data = sb.toString().trim()
        bean.success = true
    }
}
