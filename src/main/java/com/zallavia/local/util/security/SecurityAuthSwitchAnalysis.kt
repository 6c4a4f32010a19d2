/*
 * Parses the device's reply to a security-authentication switch write, relying only on the base
 * IAnalysis checks.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis

/**
 * 高级安全——安全认证开关写入应答解析类。
 *
 * 内部无需业务二次校验。
 */
internal class SecurityAuthSwitchAnalysis(
    requestData: String?,
    resultData: String?,
    listener: AnalysisListener?,
) : IAnalysis(requestData, resultData, listener) {

    /**
     * The empty body adds no checks, so the result comes from IAnalysis alone.
     */
    override fun customAnalysis(bean: AnalysisResultBean) {
        // 无额外业务校验
    }
}
