/*
 * Decodes the operation-log count response through IAnalysis: customAnalysis reads the first
 * register's two bytes as an integer count and stores it as bean.data. A count of 0 means there
 * are no logs.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis

/**
 * 操作日志条数解析（单寄存器：操作日志条数，0代表没有）
 */
internal class UserLogCountAnalysis(
    requestData: String,
    resultData: String?,
    listener: AnalysisListener?
) : IAnalysis(requestData, resultData, listener) {

    override fun customAnalysis(bean: AnalysisResultBean) {
        // With no payload bytes, the bean is left as the base class prepared it. A payload shorter
        // than two bytes marks the parse as failed.
        val data = bean.dataBytes ?: return
        if (data.size < 2) {
            bean.success = false
            return
        }

        // 取前两个字节作为条数
        val bytes = ByteArray(2)
        System.arraycopy(data, 0, bytes, 0, 2)
        // Any bytes after the first two are ignored.
        val count = ByteUtils.bytes2Int(bytes)
        bean.data = count
    }
}
