/*
 * Uses the shared picker builder with both year bounds set to 2000 and the hour, minute and second
 * wheels turned off, so the month and day carry the choice. The year and day wheels can be turned
 * off as well. Confirm reports the month and day as unpadded numbers, for example 3 rather than
 * 03.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import com.hjq.base.BaseDialog

/**
 * Picks a month and day within a range of months.
 */
class CustomDateDialog {

    interface OnListener {
        fun onSelected(dialog: BaseDialog?, month: String?, day: String?)
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : PickerDialogBuilder<Builder, OnListener>(context, 2000, 2000) {

        init {
            listOf(row.hour, row.minute, row.second).forEach { row.show(it, false) }
        }

        /** Takes "MM" or "MMdd". */
        fun setDate(date: String?): Builder {
            row.setValues(PickerRow.numbers(date), row.month)
            return this
        }

        fun setStartMonth(startMonth: String?, maxMonth: String?): Builder {
            // Text that is null or not a number leaves that bound as it was; for example, "03" and
            // "09" limit the month wheel to 3 through 9.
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

        override fun onConfirm(listener: OnListener) =
            listener.onSelected(dialog, row.month.value.toString(), row.day.value.toString())

        override fun onCancel(listener: OnListener) = listener.onCancel(dialog)
    }
}
