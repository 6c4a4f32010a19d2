package com.zallavia.main.ui.home.alarm

/** 获取历史告警列表: the filters of [GetUserAlarmApi] and a time range */
class GetHistoryAlarmApi : GetUserAlarmApi() {

    /** 开始时间 yyyy-MM-dd HH:mm:ss */
    var startTime: String? = null

    /** 结束时间 yyyy-MM-dd HH:mm:ss */
    var endTime: String? = null

    override fun getApi(): String = "/app/event/listUserHistoryEvent"
}
