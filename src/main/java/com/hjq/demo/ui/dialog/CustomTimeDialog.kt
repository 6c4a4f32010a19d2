/*
 * Uses the shared time picker builder. setStartHourAndMinute sets lower bounds, and confirm
 * zero-pads each value to two digits.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import com.hjq.base.BaseDialog

/**
 * Picks a time not before a given hour and minute; answers two-digit texts.
 */
class CustomTimeDialog {

    interface OnListener {
        fun onSelected(dialog: BaseDialog?, hour: String, minute: String, second: String)
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : TimePickerDialogBuilder<Builder, OnListener>(context) {

        fun setStartHourAndMinute(hour: Int, minute: Int): Builder {
            row.hour.minValue = hour
            row.minute.minValue = minute
            // Applies the minute floor only on the start hour. With 9 and 30, minutes start at 30
            // at hour 9 and at 0 at any other hour. This replaces any earlier hour listener.
            row.hour.setOnValueChangedListener { _, _, newVal ->
                row.minute.minValue = if (newVal == hour) minute else 0
            }
            return this
        }

        override fun onConfirm(listener: OnListener) =
            listener.onSelected(dialog, two(row.hour.value), two(row.minute.value), two(row.second.value))

        override fun onCancel(listener: OnListener) = listener.onCancel(dialog)

        /**
         * Pads to two digits, so 7 becomes 07.
         */
        private fun two(value: Int) = String.format("%02d", value)
    }
}
