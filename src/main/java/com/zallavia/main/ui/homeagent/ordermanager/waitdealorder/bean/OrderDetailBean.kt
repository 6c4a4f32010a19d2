package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.bean

/** A work order row in the pending and my-orders lists. */
class OrderDetailBean {
    var id: String? = null
    var taskId: String? = null
    var describe: String? = null
    var stationName: String? = null
    var createTime: Long? = null
    var executorName: String? = null
}
