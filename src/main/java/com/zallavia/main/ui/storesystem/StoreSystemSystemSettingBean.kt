/*
 * Nested data classes that describe settings tables, each table's commands and each command's
 * editable points; the activity serializes a table's table_list with Gson, so field names serve as
 * the JSON keys.
 */
package com.zallavia.main.ui.storesystem

class StoreSystemSystemSettingBean {
    /**
     * Every field is nullable with a non-null default, so the activity falls back with ?: when a
     * value is null.
     */
    var table_list: ArrayList<StoreSystemSystemSettingTable>? = ArrayList()

    class StoreSystemSystemSettingTable {
        var table_id: Int? = 0
        var table_name: String? = ""
        var table_list: ArrayList<StoreSystemSystemSettingCmd>? = ArrayList()
        open class StoreSystemSystemSettingCmd {
            var dev_index: Int? = 0
            var dev_type: Int? = 0
            var extra_effective_action: Int? = 0
            var cmd_id: Int? = 0
            var cmd_name: String? = ""
            var point_list: ArrayList<StoreSystemSystemSettingPoint>? = ArrayList()
            open class StoreSystemSystemSettingPoint {
                var max_len: Int? = 0
                var point_name: String? = ""
                var field_id: Int? = 0
                var param_id: Int? = 0
                // Backticks are needed because val is a Kotlin keyword.
                var `val`: String? = ""
                var edit_type: Int? = 0
                var edit_exp: String? = ""
                var select_text: ArrayList<BaseSelectText>? = ArrayList()
                var radio: Int? = 0
                var range: String? = ""
                var time_type: Int? = 0
                var edit_attr: Int? = 0
            }
        }
    }
}
