package com.zallavia.main.ui.station.bean

/** Power curves of a station: one output per curve type, all in one unit. */
class StationCurveDataBean {
    var unit: String? = null
    var powerStatisticOutputs: List<PowerStatisticOutputs>? = null

    class PowerStatisticOutputs {
        var name: String? = null
        var statisticOutputList: List<StatisticOutput>? = null
    }

    class StatisticOutput {
        var time: String? = null
        var value: String? = null
    }
}
