/*
 * Holds one collector as the list and detail requests return it, with no logic of its own. Status
 * values are nullable Ints and Booleans, and isSelected is the only non-nullable field, defaulting
 * to false.
 */
package com.zallavia.main.ui.homeagent.collectmanager.bean

/** A collector in the agent's collector list and detail. */
class CollectDeviceBean {
    var collectorId: String? = null
    var sn: String? = null
    var collectorModel: String? = null
    var collectorTypeName: String? = null
    var hardwareVersion: String? = null
    var softwareVersion: String? = null
    var stationId: String? = null
    var stationName: String? = null
    var companyName: String? = null
    var createTime: String? = null
    var online: Int? = null
    var active: Int? = null
    var useState: Int? = null
    var wpermission: Boolean? = null
    var isCollectUpgrade: Boolean? = null
    var isSelected = false
}
