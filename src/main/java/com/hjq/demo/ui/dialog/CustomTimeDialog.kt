package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View
import com.hjq.base.BaseDialog
import com.hjq.demo.R

/**
 * Picks a time not before a given hour and minute; answers two-digit texts.
 */
class CustomTimeDialog {

    interface OnListener {
        fun onSelected(dialog: BaseDialog?, hour: String, minute: String, second: String)
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        private val row: PickerRow
        private var listener: OnListener? = null

        init {
            setCustomView(R.layout.base_date_time_dialog)
            row = PickerRow(contentView, 1970, 1970)
            listOf(row.year, row.month, row.day).forEach { row.show(it, false) }
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /** Takes "HHmmss" (or "HH:mm:ss"). */
        fun setTime(time: String?): Builder {
            row.setValues(PickerRow.numbers(time), row.hour)
            return this
        }

        fun setStartHourAndMinute(hour: Int, minute: Int): Builder {
            row.hour.minValue = hour
            row.minute.minValue = minute
            row.hour.setOnValueChangedListener { _, _, newVal ->
                row.minute.minValue = if (newVal == hour) minute else 0
            }
            return this
        }

        fun setIgnoreSecond(): Builder {
            row.show(row.second, false)
            row.second.value = 0
            return this
        }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    autoDismiss()
                    listener?.onSelected(dialog, two(row.hour.value), two(row.minute.value), two(row.second.value))
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                }
            }
        }

        private fun two(value: Int) = String.format("%02d", value)
    }
}
