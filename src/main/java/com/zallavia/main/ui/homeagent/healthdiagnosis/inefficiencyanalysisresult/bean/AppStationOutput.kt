package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean

import java.io.Serializable

/**
 * One row of the analysis: a station (or a device of it) with its full-load hours and deviation
 */
class AppStationOutput : Serializable {
    var stationName: String? = null
    var deviceName: String? = null
    var deviceSn: String? = null
    var date: String? = null
    // 当日平均日满发小时
    var dayFullHour: String? = null
    // 历史平均日满发小时
    var allAvgFullHour: String? = null
    // 当日偏差率
    var dayDeviation: String? = null
}
