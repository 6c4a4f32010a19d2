package com.zallavia.main.ui.home.alarm

/**
 * The alarm count of one level (1 major, 2 minor, 3 tip).
 */
class AlarmLevelBean {
    var eventLevelCode: Int = 0
    var eventLevelName: String? = null
    var count: Int = 0
}
