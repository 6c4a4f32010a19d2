package com.zallavia.main.ui.homeagent.operation.bean

/** One page of an operation-service list. */
open class PageBean<T> {
    var result: List<T>? = null
    var total: Int? = null
}
