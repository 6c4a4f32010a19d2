package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.bean

import java.io.Serializable

/** A collector being configured and how it went: 0 working, 1 done, 2 failed. */
class DeviceStatusBean : Serializable {
    var device: String? = null
    var status: Int = 0
}
