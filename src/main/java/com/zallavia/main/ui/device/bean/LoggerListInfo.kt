package com.zallavia.main.ui.device.bean

/**
 * One page of a station's collectors; status code 1 is online, 2 offline.
 */
class LoggerListInfo {
    var total: Int = 0
    var result: ArrayList<Item> = ArrayList()

    class Item {
        var collectorId: Long = 0
        var sn: String = ""
        var collectorTypeName: String? = null
        var collectorStatusCode: Int = 0
        var isWpermission: Boolean = false
    }
}
