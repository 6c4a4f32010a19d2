/*
 * Fields are nullable and named as in the reply, so missing values stay null.
 */
package com.zallavia.local.ui.devicesearch

/**
 * 某通信类型下可添加的设备类型：类型编号、名称、还可添加的数量
 */
class DevTypeByCommTypeBean {
    var dev_type: Int? = null
    var description: String? = null
    var addibleNum: Int? = null
}
