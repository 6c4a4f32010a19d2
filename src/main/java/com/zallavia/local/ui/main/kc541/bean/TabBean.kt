/*
 * Describes one bottom tab; select drives the red dot, not the highlighted tab.
 */
package com.zallavia.local.ui.main.kc541.bean

import androidx.annotation.DrawableRes

/**
 * 主界面底部菜单项：select 为红点（告警）标记
 */
class TabBean(
    val type: TabType,
    val name: String,
    @DrawableRes val selectIcon: Int,
    @DrawableRes val normalIcon: Int
) {
    var select: Boolean = false
}
