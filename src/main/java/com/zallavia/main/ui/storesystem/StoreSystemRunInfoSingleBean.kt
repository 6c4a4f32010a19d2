/*
 * One run-info group: a title and its rows, each with a sort index, name and value, all nullable.
 */
package com.zallavia.main.ui.storesystem

/**
 * 运行信息的一组：组标题与各行（排序序号、名称、数值）
 */
class StoreSystemRunInfoSingleBean {
    var title: String? = null
    var data: ArrayList<StoreSystemRunInfoItem>? = null

    class StoreSystemRunInfoItem {
        var index: Int? = null
        var name: String? = null
        var value: String? = null
    }
}
