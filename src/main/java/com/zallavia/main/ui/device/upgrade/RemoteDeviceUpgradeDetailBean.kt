/*
 * A mutable per-device upgrade record bound by the batch adapter. Its data fields are nullable and
 * start null, while isChecked and showMore start false and are flipped by the adapter so that
 * selection and expansion survive rebinds.
 */
package com.zallavia.main.ui.device.upgrade

class  RemoteDeviceUpgradeDetailBean{
    var logId: Int? = null
    var detailId: Int? = null
    var upgradeDeviceType: Int? = null
    var upgradeStatus: Int? = null
    var upgradeStatusDesc: String? = null
    var upgradeFailedReason: String? = null
    var content: String? = null
    var statueName: String? = null
    var startTime: String? = null
    var createTime: String? = null
    var duration: String? = null
    var newVersion: String? = null
    var deviceSn: String? = null
    var collectorSn: String? = null
    var isChecked:Boolean = false
    var showMore:Boolean = false
    var process:Int? = null
    var statusColor:Int? = null
}
