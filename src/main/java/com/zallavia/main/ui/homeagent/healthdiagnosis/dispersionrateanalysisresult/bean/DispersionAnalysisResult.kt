package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.bean

/**
 * The latest string dispersion analysis of the user: its state (0 计算中 1 已完成 2 失败, other: none
 * started), the station and date analysed, the PV configuration it used and per device the
 * dispersion rate; per device and time point the average current, the dispersion rate and each
 * PV's current
 */
class DispersionAnalysisResult {
    var status: Int? = null
    var message: String? = null
    var stationId: Long? = null
    var stationName: String? = null
    var date: String? = null
    var pvConfigSign: String? = null
    var deviceAnalysisSituation: List<DeviceAnalysisSituation>? = null

    class DeviceAnalysisSituation {
        var deviceId: String? = null
        var deviceSn: String? = null
        var deviceName: String? = null
        var discreteRate: Double? = null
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
            var deviation: Double? = null
        }
    }
}
