/*
 * Turns the date picked in a DateDialog into a zero-padded year-month-day string, shown on the
 * SettingBar and stored on the bean with a midnight time appended.
 */
package com.zallavia.local.ui.collectorconfig

import android.view.View
import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.DateDialog
import com.hjq.widget.layout.SettingBar

class DateSelectListener(
    private var view: View?,
    private val bean: ExternParamBean.StrEditBoxBean?
) : DateDialog.OnListener {


    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {

        // 对月份和日期进行格式化，确保两位数显示
        val formattedMonth = if (month < 10) "0$month" else month.toString()
        // For example, month 3 and day 9 become "03" and "09"; the bean then holds "<year>-03-09
        // 00:00:00" while the bar shows the date alone.
        val formattedDay = if (day < 10) "0$day" else day.toString()

        val dateStr = "$year-$formattedMonth-$formattedDay"

        if (view is SettingBar) {

            bean?.`val` = "$dateStr 00:00:00"
            (view as SettingBar).setRightText(dateStr)
        }
        dialog?.dismiss()
    }

    override fun onCancel(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
