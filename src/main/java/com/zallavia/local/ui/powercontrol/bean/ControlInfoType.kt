/*
 * One selectable entry: a nullable dev_id string and dev_name string.
 */
package com.zallavia.local.ui.powercontrol.bean

/**
 * 可选的参考设备（电表）：设备 id 与名称
 */
class ControlInfoType {
    var dev_id: String? = null
    var dev_name: String? = null
}
