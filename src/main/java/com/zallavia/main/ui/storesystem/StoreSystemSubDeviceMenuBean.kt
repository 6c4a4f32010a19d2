package com.zallavia.main.ui.storesystem

/**
 * /app/getDeviceModuleInfo: the modules a sub-device offers. module_id 1 run data, 2 settings,
 * 3 BMS data; module_type picks the run-data group.
 */
class StoreSystemSubDeviceMenuBean {
    var module_list: ArrayList<StoreSystemSubDeviceMenuData>? = null

    class StoreSystemSubDeviceMenuData {
        var module_id: Int? = null
        var module_type: Int? = null
        var module_name: String? = null
    }
}
