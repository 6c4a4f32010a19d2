package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean

import java.io.Serializable

/**
 * 偏差率分析结果: the station's counts by level, the station and device outputs, and the device list
 */
class InefficiencyAnalysisResult : Serializable {
    var stationId: Long? = null
    var stationName: String? = null
    var deviationStatistics: DeviationStatistic? = null
    var appDeviceDeviationRateAnalysisResultOutput: AppDeviceDeviationRateAnalysisResultOutput? = null
    var appListDeviationRateAnalysisOutputs: MutableList<AppStationOutput>? = null
}
