/*
 * Parses the operation-log configuration response on the shared IAnalysis path. customAnalysis
 * sets nothing on the bean, so this class adds no decoded data.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis

/**
 * 操作日志配置解析
 */
internal class UserLogConfigAnalysis(
    requestData: String,
    resultData: String?,
    listener: AnalysisListener?
) : IAnalysis(requestData, resultData, listener) {

    override fun customAnalysis(bean: AnalysisResultBean) {
        // 暂不解析
    }
}
