package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View
import com.hjq.base.BaseDialog
import com.hjq.demo.R

/**
 * Picks an hour, minute and second.
 */
class TimeDialog {

    interface OnListener {
        fun onSelected(dialog: BaseDialog?, hour: Int, minute: Int, second: Int)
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

        /** Takes "HH:mm:ss" or "HH:mm". */
        fun setTime(time: String?): Builder {
            row.setValues(PickerRow.numbers(time), row.hour)
            return this
        }

        fun setHour(hour: Int): Builder {
            row.hour.value = hour
            return this
        }

        fun setMinute(minute: Int): Builder {
            row.minute.value = minute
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
                    listener?.onSelected(dialog, row.hour.value, row.minute.value, row.second.value)
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                }
            }
        }
    }
}
