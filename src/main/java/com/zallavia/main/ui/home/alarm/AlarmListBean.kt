package com.zallavia.main.ui.home.alarm

/**
 * A page of alarms with the counts by level.
 */
class AlarmListBean {
    var eventList: List<AlarmBean> = ArrayList()
    var eventLevelList: List<AlarmLevelBean> = ArrayList()
    var offlineDevice: Int? = null
    var total: Int? = null
}
