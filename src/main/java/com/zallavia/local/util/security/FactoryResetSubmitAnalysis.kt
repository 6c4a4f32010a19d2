/*
 * Subclasses IAnalysis with an empty customAnalysis, so this class adds no parsing of its own and
 * leaves the result bean's data and success as it found them.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis

internal class FactoryResetSubmitAnalysis(
    requestData: String,
    resultData: String?,
    listener: AnalysisListener
) : IAnalysis(requestData, resultData, listener) {

    override fun customAnalysis(analysisResultBean: AnalysisResultBean) {

    }
}
