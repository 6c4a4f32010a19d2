/*
 * Names the setting-page actions, each sent with an optional payload: showing or hiding the
 * waiting dialog, refreshing changed list positions, or reloading all data.
 */
package com.zallavia.local.ui.main.fragment.setting.module

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * 设置页面动作：action 为动作名，msg 为附带内容
 */
class SettingAction(val action: String, val msg: Any? = null) : BaseActionModel() {
    companion object {
        //WaitingDialog等待状态-显示
        const val ACTION_SHOW_WAITING = "showWaitingDialog"

        //WaitingDialog等待状态-隐藏
        const val ACTION_DISMISS_WAITING = "dismissWaitingDialog"

        //刷新列表（变化的位置）
        const val NOTIFY_ADAPTER = "notifyAdapter"

        //刷新全部数据
        const val NOTIFY_DATA = "notifyData"
    }
}
