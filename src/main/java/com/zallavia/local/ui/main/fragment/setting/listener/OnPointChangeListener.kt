/*
 * Callback fired when setting-point data changes.
 */
package com.zallavia.local.ui.main.fragment.setting.listener

/**
 * 设置点数据变化（刷新搜索框的点）
 */
interface OnPointChangeListener {
    fun pointChange()
}
