/*
 * Holds the command list for the more-settings screen. Each command carries device and command
 * identifiers plus a list of points. Each point describes one read-only or editable value together
 * with how it may be edited.
 */
package com.zallavia.main.ui.storesystem

import java.util.ArrayList

class StoreSystemMoreSettingBean {
    /**
     * Every list and field is nullable but starts non-null, so a fresh instance has empty lists,
     * zeros and empty strings.
     */
    var cmd_list: ArrayList<StoreSystemMoreSettingCmd>? = arrayListOf()

    class StoreSystemMoreSettingCmd {

        var dev_index: Int? = 0

        var dev_type: Int? = 0

        var extra_effective_action: Int? = 0

        var cmd_id: Int? = 0

        var cmd_name: String? = ""

        // Points that belong to this command; the activity hands whole commands to its adapter.
        var point_list: ArrayList<StoreSystemMoreSettingPoint>? = arrayListOf()


        class StoreSystemMoreSettingPoint {

            /**
             * 点位名
             */
            var point_name: String? = ""

            /**
             * 页面表头ID
             */
            var field_id: Int? = 0

            /**
             * 参数ID（数据库中的ID，非协议中的参数ID）
             */
            var param_id: Int? = 0

            /**
             * 值
             */
            var `val`: String? = ""

            /**
             * 编辑类型 0:只读 1:时间 2:时间+日期 3:选择框 4:输入框
             */
            var edit_type: Int? = 0

            /**
             * 表达式
             */
            var edit_exp: String? = ""

            /**
             * 选择文本值数组
             */
            var select_text: ArrayList<BaseSelectText>? = arrayListOf()

            var radio: Int? = 0

            /**
             * 范围 最大和最小值 选择的时候才会有
             */
            var range: String? = ""

            var time_type: Int? = 0

            /**
             * 是否可编辑字段  1可编辑历史数据、0不可编辑历史数据
             */
            var edit_attr: Int? = 0

            /**
             * 最大长度
             */
            var max_len: Int? = 0

        }
    }
}
