package com.zallavia.main.ui.station

import com.zallavia.main.ui.station.bean.ChartDataBean

/** One chart series: its name, its total with unit, the unit of its points and the points. */
class StationChartDataBean {
    var name: String? = null
    var total: String? = null
    var totalUnit: String? = null
    var listUnit: String? = null
    var chartValue: ArrayList<ChartDataBean>? = null
}
