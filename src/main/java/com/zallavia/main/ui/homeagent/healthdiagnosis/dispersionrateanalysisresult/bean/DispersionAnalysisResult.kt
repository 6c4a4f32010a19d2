package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.bean

/**
 * The string dispersion analysis of a device: per time point the average current, the dispersion rate and
 * each PV's current
 */
class DispersionAnalysisResult {

    class DeviceAnalysisSituation {
        var deviceId: String? = null
        var detail: List<TimeDetail>? = null

        class TimeDetail {
            var time: String? = null
            var averageCurrent: Double? = null
            var discreteRate: Double? = null
            var detail: List<InnerDetail>? = null
        }

        class InnerDetail {
            var pvName: String? = null
            var current: Double? = null
        }
    }
}
