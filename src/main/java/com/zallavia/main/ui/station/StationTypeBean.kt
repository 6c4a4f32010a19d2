package com.zallavia.main.ui.station

/** One station type: its code (`val`) and its name. */
class StationTypeBean {
    var `val`: String? = null
    var name: String? = null
}
