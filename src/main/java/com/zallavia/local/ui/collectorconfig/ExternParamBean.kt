/*
 * Holds a device's extended parameters, grouped by control kind: number boxes, checkbox groups,
 * text boxes and combo boxes. Each group is a nullable list of beans that share an id and name.
 * Each bean also has a `val` that holds the current value in the form that its control uses.
 */
package com.zallavia.local.ui.collectorconfig

/**
 * 设备的扩展参数：数值框、复选、文本框、下拉四类；val 为当前值
 */
class ExternParamBean {
    var title: String? = null
    var title_cn: String? = null
    var num_editbox: ArrayList<NumEditBoxBean>? = null
    var checkbox: ArrayList<CheckBoxBean>? = null
    var str_editbox: ArrayList<StrEditBoxBean>? = null
    var combobox: ArrayList<ComboBoxBean>? = null

    class NumEditBoxBean {
        var id: Int? = null
        var name: String? = null
        var type: Int? = null
        /**
         * Sent as strings, like `val`, so a caller must parse all three before comparing.
         */
        var min: String? = null
        var max: String? = null
        /**
         * Backticks let the JSON key "val" be used even though val is a Kotlin keyword.
         */
        var `val`: String? = null
    }

    class StrEditBoxBean {
        var id: Int? = null
        var name: String? = null
        var type: Int? = null
        /**
         * Gives the longest allowed text for the matching string box.
         */
        var max_len: Int? = null
        var `val`: String? = null
    }

    class CheckBoxBean {
        var id: Int? = null
        var name: String? = null
        var list: List<Item>? = null
        /**
         * Unlike the other kinds, this holds a list of ints, matching the Int values of list
         * items.
         */
        var `val`: ArrayList<Int>? = null

        class Item {
            var text: String? = null
            var value: Int? = null
        }
    }

    class ComboBoxBean {
        var id: Int? = null
        var name: String? = null
        var list: List<Item>? = null
        /**
         * Holds a single string, which matches the String type of Item.value.
         */
        var `val`: String? = null

        class Item {
            var text: String? = null
            var value: String? = null
        }
    }
}
