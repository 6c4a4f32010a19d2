/*
 * One device row in the agent lists; it is Serializable so it can go into a Bundle or an Intent
 * extra.
 */
package com.zallavia.main.ui.homeagent.monitor.bean

import java.io.Serializable

/** A device in the agent's device lists. */
class DeviceInfo : Serializable {
    /**
     * Kept as text, although FocusOnVm.toNode parses it into a Long.
     */
    var deviceId: String? = null
    var sn: String? = null
    var stationId: String? = null
    var deviceType: String? = null
    var deviceTypeDesc: String? = null
    var deviceModel: String? = null
    var deviceState: Int? = null
    var deviceStateDesc: String? = null
    var wpermission: Boolean? = null
    var attention: Boolean? = null
}
