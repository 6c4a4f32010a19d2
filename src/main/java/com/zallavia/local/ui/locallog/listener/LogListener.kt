/*
 * SaveLogUtil calls this with the query result, giving an empty list instead of null.
 */
package com.zallavia.local.ui.locallog.listener

import com.zallavia.local.ui.locallog.bean.LocalLogBean

/**
 * 本地通讯日志查询结果（主线程回调）
 */
interface LogListener {
    fun getLocalLogs(log: List<LocalLogBean>)
}
