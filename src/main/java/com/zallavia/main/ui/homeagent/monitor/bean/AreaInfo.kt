package com.zallavia.main.ui.homeagent.monitor.bean

/** A sales area of one company. */
class AreaInfo {
    var areaCode: String? = null
    var areaName: String? = null
}
