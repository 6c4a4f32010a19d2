/*
 * Callback for a run-data tab that has no points to show.
 */
package com.zallavia.local.ui.morerundata.listener

/**
 * 运行数据页签没有可显示的点
 */
interface MoreRunPointListener {
    fun notifyEmptyPoint()
}
