/*
 * Builds an eight-digit device type code from the reply: the 2-byte values at offsets 0 and 4 are
 * each converted with ByteUtils.bytes2Int and written one after the other as zero-padded
 * four-digit decimals.
 */
package com.zallavia.local.util.analysis.bean

import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.device.DeviceUtil

/**
 * 如：00010008
 * 取偏移 0 和偏移 4 处各 2 字节转十进制数字，各补足 4 位拼接
 */
class AnalysisDeviceType(requestData : String?,
                         resultData: String?,
                         listener: AnalysisListener?,
                         isTcp: Boolean = DeviceUtil.isTCP()) : IAnalysis(requestData, resultData, listener, isTcp) {
    override fun customAnalysis(bean: AnalysisResultBean) {
        val value: String
        // With fewer than 6 bytes, bean.data is left unset.
        if (bean.dataBytes!!.size < 6) {
            return
        } else {
            val bytes1 = ByteArray(2)
            val bytes2 = ByteArray(2)
            System.arraycopy(bean.dataBytes, 0, bytes1, 0, 2)
            System.arraycopy(bean.dataBytes, 4, bytes2, 0, 2)
            // For example, if bytes 0–1 decode to 1 and bytes 4–5 decode to 8, the result is
            // 00010008. A value above 9999 makes its part longer than four digits.
            value = String.format("%04d%04d", ByteUtils.bytes2Int(bytes1), ByteUtils.bytes2Int(bytes2))
        }
        bean.data = value
    }

}
