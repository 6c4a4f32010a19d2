package com.zallavia.main.ui.homeagent.monitor.bean

/** A region with the companies in it. */
class AreaCompanyInfo {
    var region: Int? = null
    var areaName: String? = null
    var children: MutableList<Children>? = null

    class Children {
        var companyId: Long? = null
        var companyName: String? = null
    }
}
