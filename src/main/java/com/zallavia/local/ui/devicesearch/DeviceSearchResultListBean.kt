/*
 * Reply model for search results; one item type covers both network and serial devices, so the
 * fields of the other kind stay null.
 */
package com.zallavia.local.ui.devicesearch

/**
 * 设备寻址结果：网络设备（IP、掩码、网关、MAC、端口、设备编号）或串口设备（地址、序列号、串口号）
 */
class DeviceSearchResultListBean {
    /**
     * Null when the reply has no list.
     */
    var list: ArrayList<DeviceSearchResultBean>? = null

    class DeviceSearchResultBean {
        var iP: String? = null
        var netmask_f: String? = null
        var gateway_f: String? = null
        var mAC: String? = null
        var portNum: Int? = null
        var devindex: String? = null
        var address: String? = null
        var serialNo: String? = null

        /** 导入时选择的设备类型，-1 为未选 */
        var devType: Int = -1
        var devName: String = ""

        /** 列表中是否选中导入 */
        var selected: Boolean = false
    }
}
