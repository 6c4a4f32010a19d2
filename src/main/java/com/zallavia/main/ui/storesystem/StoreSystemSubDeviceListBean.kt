package com.zallavia.main.ui.storesystem

/**
 * /app/getBaseMenuList: the cabinet's devices grouped by kind (one tab per group), each group with
 * its child devices and their live state.
 */
class StoreSystemSubDeviceListBean {
    var list: ArrayList<StoreSystemSubDeviceListData>? = null

    class StoreSystemSubDeviceListData {
        var name: String? = null
        var children: ArrayList<StoreSystemSubDeviceListChildrenData>? = null

        class StoreSystemSubDeviceListChildrenData {
            var dev_id: Int? = null
            var dev_type: Int? = null
            var dev_index: Int? = null
            var protocol: Int? = null
            var name: String? = null
            var device_sn: String? = null
            var device_ver: String? = null
            var dev_type_name: String? = null
            // 运行模式 / 并离网状态 / 除湿模式 / 湿度，设备没有该项时为 null
            var lcunit_run_mode: String? = null
            var pcs_on_off_grid_state: String? = null
            var dehumidifier_mode: String? = null
            var dehumidifier_humidity: String? = null
            // 当前告警数，0 为无告警
            var alarm: Int? = null
        }
    }
}
