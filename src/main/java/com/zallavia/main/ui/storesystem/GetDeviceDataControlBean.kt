package com.zallavia.main.ui.storesystem

/**
 * /app/getDeviceControlData: a sub-device's setting tables, then commands, then points. Gson fills
 * the fields by name.
 */
class GetDeviceDataControlBean {
    var table_list: ArrayList<GetDeviceDataControlTable>? = null

    class GetDeviceDataControlTable {
        var table_name: String? = null
        var table_list: ArrayList<GetDeviceDataControlCmd>? = null

        class GetDeviceDataControlCmd {
            var cmd_id: Int? = null
            var cmd_name: String? = null
            var point_list: ArrayList<GetDeviceDataControlPoint>? = null

            class GetDeviceDataControlPoint {
                var point_name: String? = null
                var param_id: Int? = null
                var `val`: String? = null
                // 1 数值 2 文本 3 选择 4 时间 5 IP 6 MAC
                var edit_type: Int? = null
                var select_text: ArrayList<BaseSelectText>? = null
                var radio: Int? = null
                var range: String? = null
                var time_type: Int? = null
                // 0 可编辑 1 只读显示 2 隐藏
                var edit_attr: Int? = null
                var max_len: Int? = null
            }
        }
    }
}
