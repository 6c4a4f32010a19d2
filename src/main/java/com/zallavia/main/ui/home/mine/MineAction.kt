package com.zallavia.main.ui.home.mine

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * What MineVm tells its screens: the action name and its data.
 */
class MineAction(val action: String, val msg: Any? = "") : BaseActionModel() {
    companion object {
        /** msg: User */
        const val ACTION_LOAD_USER_INFO_SUCCESS = "ACTION_LOAD_USER_INFO_SUCCESS"
        const val ACTION_LOAD_USER_INFO_FAILURE = "ACTION_LOAD_USER_INFO_FAILURE"

        /** msg: Company */
        const val ACTION_LOAD_COMPANY_INFO_SUCCESS = "ACTION_LOAD_COMPANY_INFO_SUCCESS"

        /** msg: Company, and the screen offers to call it */
        const val ACTION_LOAD_COMPANY_INFO_SUCCESS_TO_PHONE = "ACTION_LOAD_COMPANY_INFO_SUCCESS_TO_PHONE"
        const val ACTION_LOAD_COMPANY_INFO_FAILURE = "ACTION_LOAD_COMPANY_INFO_FAILURE"

        /** msg: Boolean, whether there is an unread message */
        const val ACTION_HAS_MESSAGE_SUCCESS = "ACTION_HAS_MESSAGE_SUCCESS"
        const val ACTION_HAS_MESSAGE_NONE_OR_FAILURE = "ACTION_HAS_MESSAGE_NONE_OR_FAILURE"

        /** msg: Boolean, whether a remote upgrade waits for confirmation */
        const val ACTION_GET_UPGRADE_TASK_RED_DOT_SUCCESS = "ACTION_GET_UPGRADE_TASK_RED_DOT_SUCCESS"
        const val ACTION_GET_UPGRADE_TASK_RED_DOT_FAILURE = "ACTION_GET_UPGRADE_TASK_RED_DOT_FAILURE"
    }
}
