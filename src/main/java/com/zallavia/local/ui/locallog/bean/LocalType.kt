/*
 * Values stored in LocalLogBean.type and matched by the log type filter.
 */
package com.zallavia.local.ui.locallog.bean

/**
 * 本地通讯日志类型：设置指令、轮询指令、点位指令
 */
object LocalType {
    const val TYPE_SETTING_LOG = 1
    const val TYPE_LOOP_LOG = 2
    const val TYPE_POINT_LOG = 3
}
