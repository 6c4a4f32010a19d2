/*
 * Callback asking for the tab given by type and key to be reloaded.
 */
package com.zallavia.local.ui.main.fragment.setting.listener

/**
 * 有依赖关系的参数变化后需重新加载页签
 */
interface OnTabChangeListener {
    fun tabChange(type: String, key: String?)
}
