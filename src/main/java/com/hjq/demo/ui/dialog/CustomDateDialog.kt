package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View
import com.hjq.base.BaseDialog
import com.hjq.demo.R

/**
 * Picks a month and day within a range of months.
 */
class CustomDateDialog {

    interface OnListener {
        fun onSelected(dialog: BaseDialog?, month: String?, day: String?)
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        private val row: PickerRow
        private var listener: OnListener? = null

        init {
            setCustomView(R.layout.base_date_time_dialog)
            row = PickerRow(contentView, 2000, 2000)
            listOf(row.hour, row.minute, row.second).forEach { row.show(it, false) }
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /** Takes "MM" or "MMdd". */
        fun setDate(date: String?): Builder {
            row.setValues(PickerRow.numbers(date), row.month)
            return this
        }

        fun setStartMonth(startMonth: String?, maxMonth: String?): Builder {
            startMonth?.toIntOrNull()?.let { row.month.minValue = it }
            maxMonth?.toIntOrNull()?.let { row.month.maxValue = it }
            return this
        }

        fun setIgnoreYear(): Builder {
            row.show(row.year, false)
            return this
        }

        fun setIgnoreDay(): Builder {
            row.show(row.day, false)
            return this
        }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    autoDismiss()
                    listener?.onSelected(dialog, row.month.value.toString(), row.day.value.toString())
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                }
            }
        }
    }
}
