/*
 * Carries one event from the alarm view model to its observers: a string tag saying what happened
 * and an untyped payload. Observers switch on the tag and cast the payload to the type that event
 * carries.
 */
package com.zallavia.main.ui.home.alarm

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * The type of msg depends on action. For ACTION_GET_ALARM_DETAIL_SUCCESS the detail screen casts
 * it to AlarmDetail, so any other payload type throws ClassCastException there.
 */
class AlarmAction(val action: String, val msg: Any) : BaseActionModel() {
    /**
     * Observers match on the string value, not the constant name, so each value must stay unique.
     */
    companion object {
        /** 获取告警列表失败 */
        const val ACTION_GET_ALARM_FAIL_REFRESH = "ACTION_GET_ALARM_FAIL"

        /** 获取告警列表成功(刷新) */
        const val ACTION_GET_ALARM_SUCCESS_REFRESH = "ACTION_GET_ALARM_SUCCESS"

        /** 获取告警列表成功(加载更多) */
        const val ACTION_GET_ALARM_SUCCESS_ADD = "ACTION_GET_ALARM_SUCCESS_ADD"

        /** 停止刷新 */
        const val ACTION_STOP_REFRESH = "ACTION_STOP_REFRESH"

        /** 获取电站列表成功 */
        const val ACTION_GET_STATION_LIST_SUCCESS = "ACTION_GET_STATION_LIST_SUCCESS"

        /** 获取电站列表失败 */
        const val ACTION_GET_STATION_LIST_FAIL = "ACTION_GET_STATION_LIST_FAIL"

        /** 获取离线数量 */
        const val ACTION_GET_OFFLINE_NUM = "ACTION_GET_OFFLINE_NUM"

         /** 获取告警详情成功 */
        const val ACTION_GET_ALARM_DETAIL_SUCCESS = "ACTION_GET_ALARM_DETAIL_SUCCESS"

        /** 获取设备成功 */
        const val ACTION_GET_DEVICE_SUCCESS = "ACTION_GET_STATION_DEVICE_SUCCESS"

        /** 展示离线标题 */
        const val ACTION_SHOW_OFFLINE_TITLE = "ACTION_SHOW_OFFLINE_TITLE"

        const val ACTION_SET_ALARM_CHART = "ACTION_SET_ALARM_CHART"
    }
}
