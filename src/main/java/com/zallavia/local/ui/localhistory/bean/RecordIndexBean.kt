package com.zallavia.local.ui.localhistory.bean

import com.zallavia.local.ui.main.fragment.history.bean.ScreenType

/**
 * 一页历史记录的请求：记录类型、起始序号、条数、屏端类型
 */
class RecordIndexBean(val type: Int, val index: Int, val pageCount: Int, val screenType: ScreenType)
