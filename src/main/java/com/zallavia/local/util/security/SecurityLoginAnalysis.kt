package com.zallavia.local.util.security

import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis

/**
 * 账户登录/登出解析类（Function Code 0x48）
 *
 * 本类仅做最小解析，不做额外字段处理。
 *
 * @param requestData 原始请求报文
 * @param resultData 原始响应报文
 */
internal class SecurityLoginAnalysis(
    requestData: String,
    resultData: String?,
    listener: AnalysisListener
) : IAnalysis(requestData, resultData, listener) {

    /**
     * Function code 0x48 reads no fields beyond the shared result, so nothing is added here.
     */
    override fun customAnalysis(bean: AnalysisResultBean) {
        // 无需额外解析
    }
}
