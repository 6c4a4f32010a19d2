/*
 * Carries one event from HistoryVm to its observer: an action key from the companion constants
 * plus an optional payload, such as a record type or LocalRecordBean.
 */
package com.zallavia.local.ui.main.fragment.history.module

import com.hjq.demo.app.vm.base.BaseActionModel

class HistoryAction(
    val action:String,
    val msg: Any? = null,
) : BaseActionModel() {
    companion object{
        val SHOW_LCD_DIALOG = "show_lcd_dialog"
        val ENTER_HISTORY = "enter_history"
        val ENTER_SECURITY_USER_LOG = "enter_security_user_log"
        val ENTER_SECURITY_POWER_SCHEDULE_LOG = "enter_security_power_schedule_log"
    }
}
