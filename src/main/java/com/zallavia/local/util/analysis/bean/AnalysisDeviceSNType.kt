/*
 * Decodes a serial-number reply into text: the bytes go into a zeroed 20-byte buffer, are decoded
 * with ByteUtils.bytes2String and trimmed, and every character that a lone zero byte decodes to is
 * stripped before bean.data is set.
 */
package com.zallavia.local.util.analysis.bean

import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean

class AnalysisDeviceSNType(requestData : String?,
                           resultData: String?,
                           listener: AnalysisListener?) : IAnalysis(requestData, resultData, listener) {
    override fun customAnalysis(bean: AnalysisResultBean) {
        val bytes = ByteArray(20) // 20个字节的用字符串表示
        // A reply longer than 20 bytes makes this arraycopy throw, while a shorter one leaves the
        // tail of the buffer as zero bytes.
        System.arraycopy(bean.dataBytes!!, 0, bytes, 0, bean.dataBytes!!.size)
        val resultStr = ByteUtils.bytes2String(bytes).trim()
        val nullChar = ByteUtils.bytes2String(ByteArray(1)).trim() // 去掉空字节转换出的无用字符
        bean.data = if (resultStr.contains(nullChar)) resultStr.replace(nullChar, "") else resultStr
    }

}
