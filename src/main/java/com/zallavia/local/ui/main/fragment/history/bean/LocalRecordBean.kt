package com.zallavia.local.ui.main.fragment.history.bean

import java.io.Serializable

/**
 * 本地历史记录入口：记录类型与屏端类型（经路由以 "record" 传给历史数据页）
 */
class LocalRecordBean(val record: LocalRecordType, val screenType: ScreenType) : Serializable
