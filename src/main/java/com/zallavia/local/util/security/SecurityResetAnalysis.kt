/*
 * Parses the reply to a reset command, which carries no business data, so customAnalysis adds
 * nothing and the IAnalysis base class decides the result.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis

/**
 * 解析复位下发回包（无业务 DATA）
 */
internal class SecurityResetAnalysis(
    requestData: String,
    resultData: String?,
    listener: AnalysisListener,
) : IAnalysis(requestData, resultData, listener) {
    override fun customAnalysis(bean: AnalysisResultBean) {}
}
