/*
 * Carries a monitor-page action name with an optional payload; NOTIFY_ADAPTER is sent with a list
 * of changed row positions as msg.
 */
package com.zallavia.local.ui.main.fragment.monitor.module

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * 监控页面动作：action 为动作名，msg 为附带内容
 */
class MonitorAction(val action: String, val msg: Any? = null) : BaseActionModel() {
    companion object {
        //刷新运行数据列表
        const val NOTIFY_ADAPTER = "notifyAdapter"

        //刷新基础数据列表
        const val NOTIFY_ADAPTER_BASE = "notifyAdapterBase"
    }
}
