package com.zallavia.main.ui.station

/** One figure under a station's chart: icon, title, value and unit. */
class StationMoreInfoBean {
    var icon: Int? = null
    var title: String? = null
    var value: String? = null
    var unit: String? = null
}
