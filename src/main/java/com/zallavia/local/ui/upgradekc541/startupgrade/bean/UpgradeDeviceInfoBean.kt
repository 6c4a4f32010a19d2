/*
 * Task fields; join_time defaults to the creation time in whole seconds since the epoch, taken
 * when the object is built.
 */
package com.zallavia.local.ui.upgradekc541.startupgrade.bean

/**
 * KC541 升级任务（/app/upgradeTaskAdd）：所选设备序号、升级类型、文件与任务名
 */
class UpgradeDeviceInfoBean {
    var file_path: String? = null
    var upgrade_file_name: String? = null
    var task_name: String? = null
    var upgrade_type: Int? = null
    var join_time: Long = System.currentTimeMillis() / 1000
    var device_id_list: ArrayList<String>? = null
}
