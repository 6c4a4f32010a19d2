package com.zallavia.main.ui.station.bean

/** One series a chart can show: its type code, its name, and defaultShow 1 when shown at first. */
class CurveTypeBean {
    var type: String? = null
    var name: String? = null
    var defaultShow: Int? = null
}
