package com.zallavia.main.ui.homeagent.monitor.bean

/** A station type to filter by: its server value and shown name. */
class StationDeviceType(val value: String?, val name: String?) {
    var isSelected = false
}
