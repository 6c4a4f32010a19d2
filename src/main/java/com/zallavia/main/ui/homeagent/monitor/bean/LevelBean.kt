package com.zallavia.main.ui.homeagent.monitor.bean

/** Alarm count of one level ("1" important, "2" less important, "3" hint). */
class LevelBean {
    var levelCode: String? = null
    var count: Int? = null
}
