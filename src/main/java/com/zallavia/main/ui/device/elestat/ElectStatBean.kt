package com.zallavia.main.ui.device.elestat

/**
 * A device's energy for one period: totals (generation, consumption, revenue) and the chart,
 * one y series per curve over the shared x labels.
 */
class ElectStatBean {
    var elecStatic: String? = null
    var elecStaticUnit: String? = null
    var consume: String? = null
    var consumeUnit: String? = null
    var revenue: String? = null
    var revenueUnit: String? = null
    var listUnit: String? = null
    var elecList: ElecList? = null

    class ElecList {
        var x_data: ArrayList<String>? = null
        var y_data: ArrayList<YData>? = null
    }

    class YData {
        var name: String? = null
        var ydata: ArrayList<String?>? = null
    }
}
