/*
 * Parser for the power schedule log configuration reply, built on IAnalysis; its customAnalysis
 * hook is empty and adds nothing to the result bean.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis

/**
 * 功率调度日志配置数据解析类
 */
internal class PowerScheduleLogConfigAnalysis(
    requestData: String,
    resultData: String?,
    listener: AnalysisListener,
) : IAnalysis(requestData, resultData, listener) {

    override fun customAnalysis(bean: AnalysisResultBean) {
    }
}
