package com.zallavia.main.ui.storesystem

/**
 * One command written with /app/setDeviceData: its id and every point's value with the point's
 * edit attributes.
 */
class StoreSystemSetParamBean {
    var cmd_id: Int? = null
    var param_info: ArrayList<SetParamBean>? = null

    class SetParamBean {
        var param_id: Int? = null
        var param_value: String? = null
        var edit_type: Int? = null
        var max_len: Int = 0
        var select_text: ArrayList<BaseSelectText>? = null
        var radio: Int = 0
        var range: String? = null
        var time_type: Int = 0
        var edit_attr: Int = 0
    }
}
