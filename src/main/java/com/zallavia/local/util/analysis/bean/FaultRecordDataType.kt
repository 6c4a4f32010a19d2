/*
 * Splits the reply into 12-byte records and turns each non-empty one into a FaultRecordItemBean.
 * Each bean holds the time as text and the record's raw bytes. The list may be empty but is always
 * set, with success true.
 */
package com.zallavia.local.util.analysis.bean

import com.zallavia.local.ui.faultrecord.bean.FaultRecordItemBean
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean

/**
 * 故障录波列表：每条 6 个寄存器（年 月 日 时 分 秒），全 0 为空记录
 */
class FaultRecordDataType(requestData: String?, resultData: String?, listener: AnalysisListener?) :
    IAnalysis(requestData, resultData, listener) {
    override fun customAnalysis(bean: AnalysisResultBean) {
        val bytes = bean.dataBytes ?: return
        val list = ArrayList<FaultRecordItemBean>()
        // Integer division drops a trailing partial record: 30 bytes give two records, and the
        // last 6 bytes are ignored.
        for (i in 0 until bytes.size / 12) {
            val item = ByteUtils.subArray(bytes, i * 12, 12)
            // Field k is the 16-bit register at byte offset k*2 of the record.
            val v = IntArray(6) { ByteUtils.bytes2Int(ByteUtils.subArray(item, it * 2, 2)) }
            // Skipping empty slots means the list can be shorter than bytes.size / 12.
            if (v.all { it == 0 }) continue
            // Year is padded to four digits and the other fields to two. The raw 12 bytes are kept
            // alongside the text.
            list.add(FaultRecordItemBean(String.format("%04d-%02d-%02d %02d:%02d:%02d", v[0], v[1], v[2], v[3], v[4], v[5]), item))
        }
        bean.data = list
        bean.success = true
    }
}
