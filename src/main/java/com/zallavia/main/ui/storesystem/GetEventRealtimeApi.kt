/*
 * Returns the realtime-event path through getApi and holds the device identity, a from/to paging
 * window and list filters for level, status and confirm status, all null unless set by the caller.
 */
package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi
import java.util.ArrayList

class GetEventRealtimeApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getEventRealtime"
    }

    var dev_type: Int? = null//设备类型
    var dev_index: Int? = null//设备地址/序列号
    var sub_index: Int? = null//子设备地址
    var dev_confid: Int? = null//设备配置ID
    var from: Int? = null//分页开始位置
    var to: Int? = null//每页数量
    var level: ArrayList<Int>? = null//告警等级
    var status: ArrayList<Int>? = null//告警状态
    var confirm_status: ArrayList<Int>? = null//单个告警信息确认状态
}
