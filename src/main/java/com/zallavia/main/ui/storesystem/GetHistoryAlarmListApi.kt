/*
 * Returns the "/app/getEventDetailList" path through getApi and holds the same device, paging and
 * list filters used for realtime events, plus start and end bounds, all null until set.
 */
package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi
import java.util.ArrayList

class GetHistoryAlarmListApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getEventDetailList"
    }

    var dev_index: Int? = null
    var dev_type: Int? = null
    /**
     * start and end are plain strings, and no format is checked here.
     */
    var start: String? = null
    var end: String? = null
    var from: Int? = null
    var to: Int? = null
    var sub_index: Int? = null
    var dev_confid: Int? = null
    var level: ArrayList<Int>? = null
    var status: ArrayList<Int>? = null
    var confirm_status: ArrayList<Int>? = null
}
