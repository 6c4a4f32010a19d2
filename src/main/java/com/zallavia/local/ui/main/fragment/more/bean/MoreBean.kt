package com.zallavia.local.ui.main.fragment.more.bean

import androidx.annotation.DrawableRes

/**
 * 更多页菜单项：图标、标题、类型
 */
class MoreBean(@DrawableRes val img: Int, val title: String?, val type: MoreType?)
