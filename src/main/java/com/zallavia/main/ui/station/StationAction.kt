/*
 * Pairs an action string, which should be one of the constants below, with an optional payload
 * msg, and extends BaseActionModel. msg is typed Any, so a receiver has to cast it to whatever the
 * matching action carries. Each constant's value equals its own name, so a string compare or a log
 * shows the same text as the code.
 */
package com.zallavia.main.ui.station

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * action has no default, so every instance must name one; msg can be left out.
 */
class StationAction(val action: String, val msg: Any = "") : BaseActionModel() {
    companion object {

        /*
        * 电站
        * */
        const val ACTION_FOR_EVENT = "ACTION_FOR_EVENT"
        const val ACTION_GET_STATION_LIST_SUCCESS = "ACTION_GET_STATION_LIST_SUCCESS"
        const val ACTION_GET_STATION_LIST_FAIL = "ACTION_GET_STATION_LIST_FAIL"
        const val ACTION_GET_STATION_OVERVIEW_SUCCESS = "ACTION_GET_STATION_OVERVIEW_SUCCESS"
        const val ACTION_GET_STATION_STATISTICS_SUCCESS = "ACTION_GET_STATION_STATISTICS_SUCCESS"
        const val ACTION_GET_STATION_CHART_DATA_SUCCESS = "ACTION_GET_STATION_CHART_DATA_SUCCESS"
        const val ACTION_GET_STATION_CHART_DATA_FAIL = "ACTION_GET_STATION_CHART_DATA_FAIL"
        const val ACTION_GET_STATION_PIE_DATA_SUCCESS = "ACTION_GET_STATION_PIE_DATA_SUCCESS"
        const val ACTION_GET_STATION_MORE_DATA_SUCCESS = "ACTION_GET_STATION_MORE_DATA_SUCCESS"
        const val ACTION_GET_STATION_TYPE_SUCCESS = "ACTION_GET_STATION_TYPE_SUCCESS"
        const val ACTION_ADD_COLLECTOR_SUCCESS = "ACTION_ADD_COLLECTOR_SUCCESS"
        const val ACTION_GET_STATION_INFO_SUCCESS = "ACTION_GET_STATION_INFO_SUCCESS"

        /*
        *
        * 电站 v2
        * */
        const val ACTION_GET_STATION_CHART_MULT_DATA_SUCCESS =
            "ACTION_GET_STATION_CHART_MULT_DATA_SUCCESS"
    }
}
