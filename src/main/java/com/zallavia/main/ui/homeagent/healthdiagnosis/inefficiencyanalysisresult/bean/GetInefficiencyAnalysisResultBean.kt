/*
 * Holds results two ways. dateAnalysisSituation holds one DateAnalysisSituation per date, each
 * with its own device list, while the top-level deviceAnalysisSituation holds
 * DeviceAnalysisSituation entries directly. InefficiencyAnalysisDetailListAdapter shows the
 * per-date entries.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean

/**
 * The state of the analysis started by CreateAnalysisApi: status 0 计算中, 1 已完成, 2 失败
 */
class GetInefficiencyAnalysisResultBean {
    var status: Int? = null
    var message: String? = null
    var dateAnalysisSituation: ArrayList<DateAnalysisSituation>? = null
    var deviceAnalysisSituation: ArrayList<DeviceAnalysisSituation>? = null

    class DateAnalysisSituation {
        var date: String? = null
        var averageElectric: String? = null
        var averageFullLoadHour: String? = null
        var abnormalCount: String? = null
        // the devices analysed on this date
        var deviceAnalysisSituation: ArrayList<DeviceAnalysisSituation>? = null
    }

    class DeviceAnalysisSituation {
        var deviceSn: String? = null
        var model: String? = null
        var dailyElectric: String? = null
        var fullLoadHour: String? = null
        var ratedPower: String? = null
        /**
         * As in Deviation, the rate and its sign are separate Strings.
         */
        var deviation: String? = null
        var deviationSign: String? = null
    }
}
