/*
 * Nested data holder: a group with a nullable title and a nullable list of title and content rows.
 */
package com.zallavia.main.ui.storesystem

/**
 * 更多信息的一组：组标题与其中各行（名称、数值）
 */
class StoreSystemMoreInfoBean {
    var title: String? = null
    var storeSystemDataList: ArrayList<StoreSystemData>? = null

    class StoreSystemData {
        var title: String? = null
        var content: String? = null
    }
}
