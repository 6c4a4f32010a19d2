/*
 * Groups one AppStationOutput with two Deviation lists. This class and each type it holds are
 * Serializable, and any field may be null.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean

import java.io.Serializable

class AppDeviceDeviationRateAnalysisResultOutput : Serializable {
    var appStationOutput: AppStationOutput? = null
    // 当日偏差率
    var dayDeviation: MutableList<Deviation>? = null
    // 历史偏差率
    var historyDeviation: MutableList<Deviation>? = null
}
