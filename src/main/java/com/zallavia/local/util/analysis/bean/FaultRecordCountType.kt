/*
 * Reads the first 16-bit register of the reply as an Int into bean.data. Other analyses can extend
 * it because the class is open.
 */
package com.zallavia.local.util.analysis.bean

import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean

/**
 * 单个寄存器数值（记录条数、状态）：data 为 Int
 */
open class FaultRecordCountType(requestData: String?, resultData: String?, listener: AnalysisListener?) :
    IAnalysis(requestData, resultData, listener) {
    override fun customAnalysis(bean: AnalysisResultBean) {
        val bytes = bean.dataBytes ?: return
        // With fewer than two bytes, success stays false and data stays unset.
        if (bytes.size < 2) return
        bean.data = ByteUtils.bytes2Int(ByteUtils.subArray(bytes, 0, 2))
        bean.success = true
    }
}
