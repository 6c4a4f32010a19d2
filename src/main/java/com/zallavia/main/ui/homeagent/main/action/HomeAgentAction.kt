/*
 * Names the action codes a HomeAgentAction can carry, as compile-time string constants in its
 * companion object. A receiver compares action with these constants and then casts msg to whatever
 * type that code's sender used, since the codes carry no type information themselves.
 */
package com.zallavia.main.ui.homeagent.main.action

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * Carries one action code plus its payload. msg defaults to an empty string when there is no
 * data (the update check may carry null), so receivers must cast it according to action.
 */
class HomeAgentAction(val action: String,val msg:Any?="") : BaseActionModel(){

    /**
     * Every value here is distinct, so a string comparison on action picks out exactly one code; a
     * new constant that reused a value would make two codes indistinguishable.
     */
    companion object{
        const val ACTION_CREATE_GATEWAY_SUCCESS = "ACTION_CREATE_GATEWAY_SUCCESS"
        const val ACTION_BIND_GATEWAY_SUCCESS = "ACTION_BIND_GATEWAY_SUCCESS"
        const val ACTION_GET_HOME_PAGE_INFO = "ACTION_GET_HOME_PAGE_INFO"
        const val ACTION_GET_HOME_INFO_SUCCESS = "ACTION_GET_HOME_INFO_SUCCESS"
        const val ACTION_GET_HOME_STATION = "ACTION_GET_HOME_STATION"
        const val ACTION_GET_LIST_DEVICE_SUCCESS = "ACTION_GET_LIST_DEVICE_SUCCESS"
        const val ACTION_GET_LIST_STATION_SUCCESS = "ACTION_GET_LIST_STATION_SUCCESS"
        const val ACTION_GET_LIST_STATION_MORE = "ACTION_GET_LIST_STATION_MORE"
        const val ACTION_GET_DEVICE_ANALYSIS_SUCCESS = "ACTION_GET_DEVICE_ANALYSIS_SUCCESS"
        const val ACTION_GET_LIST_STATION_FAIL = "ACTION_GET_LIST_STATION_FAIL"

        const val ACTION_GET_ANALYSIS_ING = "ACTION_GET_ANALYSIS_ING"
        const val ACTION_GET_ANALYSIS_SUCCESS = "ACTION_GET_ANALYSIS_SUCCESS"
        const val ACTION_GET_ANALYSIS_FAIL = "ACTION_GET_ANALYSIS_FAIL"
        const val ACTION_GET_ANALYSIS_OTHER = "ACTION_GET_ANALYSIS_OTHER"
        const val ACTION_COLLECT_DEVICE = "ACTION_COLLECT_DEVICE"
        const val ACTION_UNCOLLECT_DEVICE = "ACTION_UNCOLLECT_DEVICE"

        const val ACTION_DELETE_GATEWAY_SUCCESS= "ACTION_DELETE_GATEWAY_SUCCESS"
        const val ACTION_GET_PV_CONFIG_SUCCESS = "ACTION_GET_PV_CONFIG_SUCCESS"

        //创建成功
        const val ACTION_CREATE_ANALYSIS_SUCCESS = "ACTION_CREATE_ANALYSIS_SUCCESS"

        /**
         * These two values are lowercase while the rest equal their constant names, so any code
         * that builds or compares action strings by hand must keep the exact case.
         */
        const val ACTION_CHECK_UPDATE_SUCCESS = "action_check_update_success"
        const val ACTION_CHECK_UPDATE_NO_NEW_VERSION = "action_check_update_no_new_version"
    }

}
