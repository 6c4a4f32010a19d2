/*
 * Runs the request and response strings through the IAnalysis flow and adds no step in
 * customAnalysis, so the result bean carries only what the base class puts there.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis

internal class SecurityAdminModifyAnalysis(
    requestData: String?,
    resultData: String?,
    listener: AnalysisListener?
) : IAnalysis(requestData, resultData, listener) {

    override fun customAnalysis(bean: AnalysisResultBean) {
        // 无需额外解析
    }
}
