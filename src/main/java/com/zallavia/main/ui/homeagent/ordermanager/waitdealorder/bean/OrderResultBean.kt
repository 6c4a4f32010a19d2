package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.bean

/** One page of work orders. */
class OrderResultBean {
    var result: MutableList<OrderDetailBean>? = null
    var total: Int? = null
}
