package com.zallavia.main.ui.storesystem

/**
 * /app/getDeviceRunData (module 3): BMS tables (one tab each), each with packs; a pack has a title,
 * two column headers and its rows (number, value).
 */
class StoreSystemSubDeviceBmsDataBean {
    var data_list: ArrayList<StoreSystemSubDeviceBmsData>? = null

    class StoreSystemSubDeviceBmsData {
        var table_name: String? = null
        var pack_data: ArrayList<StoreSystemSubDeviceBmsPackData>? = null

        class StoreSystemSubDeviceBmsPackData {
            var title_name: String? = null
            var data_title: ArrayList<String>? = null
            var data: ArrayList<ArrayList<String>>? = null
            // true while the pack's rows are shown
            var isHide: Boolean = false
        }
    }
}
