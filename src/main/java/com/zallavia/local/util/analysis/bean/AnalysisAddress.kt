/*
 * Copies the raw register bytes into data and marks the result successful, with no further
 * decoding.
 */
package com.zallavia.local.util.analysis.bean

import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean

/**
 * 只校验报文，寄存器数据在 dataBytes 中
 */
class AnalysisAddress(requestData: String?, resultData: String?, listener: AnalysisListener?) :
    IAnalysis(requestData, resultData, listener) {
    override fun customAnalysis(bean: AnalysisResultBean) {
        // data is null when no register bytes were set.
        bean.data = bean.dataBytes
        bean.success = true
    }
}
