package com.zallavia.main.ui.device.bean

/**
 * A device as the agent lists return it (id, SN) with a local selection flag.
 */
class ListDevice {
    var deviceId: String? = null
    var sn: String? = null

    @set:JvmName("changeSelected")
    var isSelected: Boolean = false

    fun setSelected(selected: Boolean) {
        isSelected = selected
    }
}
