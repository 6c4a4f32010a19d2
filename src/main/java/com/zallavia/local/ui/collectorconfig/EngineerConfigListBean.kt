/*
 * Holds the reply of the device list request. max is the most devices this type may hold. devList
 * has one entry per configured device, with its index, name, protocol and communication type.
 * showDelete defaults to false.
 */
package com.zallavia.local.ui.collectorconfig

/**
 * 某一设备类型下已配置的设备；max 为最多可配置数
 */
class EngineerConfigListBean {
    var max: Int? = null
    var devList: List<EngineerConfigBean>? = null

    class EngineerConfigBean {
        var id: Long = 0
        var dev_index: Int = 0
        var name: String? = null
        var enable: Int = 0
        var protocol_name: String? = null
        var comm_type: Int? = null
        var showDelete: Boolean = false
    }
}
