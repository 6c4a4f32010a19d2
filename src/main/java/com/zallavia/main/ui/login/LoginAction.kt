/*
 * Pairs one of the companion's string keys with an optional payload in msg. msg defaults to an
 * empty string when an event carries no data, and receivers match events by comparing the exact
 * key string.
 */
package com.zallavia.main.ui.login

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * msg is typed Any so that each action can carry a different payload, and receivers must cast it
 * themselves.
 */
class LoginAction(val action: String, val msg: Any = "") : BaseActionModel() {

    companion object {

        /**
         * 需要验证码
         */
        const val ACTION_NEED_VERIFY_CODE = "action_need_verify_code"
        const val ACTION_GET_VERIFY_CODE_URL = "action_get_verify_code_url"
        /**
         * These keys have no action_ prefix; only the exact string values matter, so every value
         * in the companion must stay distinct.
         */
        const val ACTION_LOGIN_AS_CUSTOMER = "login_as_customer"
        const val ACTION_LOGIN_AS_AGENT = "login_as_agent"
        const val ACTION_LOGIN_FAILED = "login_failed"

        /**
         * Has a value distinct from ACTION_LOGIN_FAILED, so the two keys never compare equal.
         */
        const val ACTION_LOGIN_FAILED_2 = "login_failed_2"

        /**
         * 被迫修改初始密码
         */
        const val ACTION_LOGIN_WITH_DEFAULT_PASSWORD = "action_login_with_default_password"

        /**
         * 预警通知弹出框
         */
        const val ACTION_FIND_SHOW_ON_LOGIN_PAGE_ANNOUNCEMENT =
            "action_find_show_on_login_page_announcement"

        /**
         * 有新版本
         */
        const val ACTION_CHECK_UPDATE_SUCCESS = "action_check_update_success"

        /**
         * 没有新版本（没有发布更新或者不需要更新）
         */
        const val ACTION_CHECK_UPDATE_NO_NEW_VERSION = "action_check_update_no_new_version"

        /**
         * 检查服务状态成功
         */
        const val ACTION_CHECK_SERVER_STATUE_SUCCESS = "action_check_server_statue_success"

        /**
         * 检查服务状态失败
         */
        const val ACTION_CHECK_SERVER_STATUE_FAILE = "action_check_server_statue_faile"

        /**
         * 登出
         */
        const val ACTION_LOGOUT = "action_logout"
    }
}
