/*
 * Describes one command for the select-mode screen. It pairs an action string, normally one of the
 * companion constants, with an optional payload of any type. The receiver reads that payload
 * according to the action.
 */
package com.zallavia.local.ui.selectmode.action

import com.hjq.demo.app.vm.base.BaseActionModel

class SelectModeAction constructor(val action: String, val message: Any? = null): BaseActionModel() {

    companion object {
        //WaitingDialog等待状态-显示
        const val ACTION_SHOW_WAITING = "showWaitingDialog"

        //WaitingDialog等待状态-隐藏
        const val ACTION_DISMISS_WAITING = "dismissWaitingDialog"

        //Toast提示
        const val ACTION_SHOW_TOAST = "showToast"

        //弹出修改初始密码提示窗口
        const val ACTION_SHOW_CHANGE_INITIAL_PASSWORD = "showChangeInitialPasswordDialog"

        //弹框提示
        const val ACTION_SHOW_TIP = "showTipDialog"

        //弹出安全须知提示窗口
        const val ACTION_SHOW_SECURITY_NOTICE = "showSecurityNoticeDialog"

        //弹出协议更新提示窗口
        const val ACTION_SHOW_PROTOCOL_TIP = "showProtocolTipDialog"
    }
}
