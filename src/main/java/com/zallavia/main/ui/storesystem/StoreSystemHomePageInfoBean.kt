package com.zallavia.main.ui.storesystem

/**
 * /app/getHomePageInfo: the run figures listed on the cabinet home page (name, value, unit).
 */
class StoreSystemHomePageInfoBean {
    var list: ArrayList<StoreSystemHomePageInfoData>? = null

    class StoreSystemHomePageInfoData {
        var name: String? = null
        var value: String? = null
        var unit: String? = null
    }
}
