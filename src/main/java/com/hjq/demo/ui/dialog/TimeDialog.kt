/*
 * Declares the callback of the hour, minute and second dialog and its builder. The builder presets
 * the hour and minute wheels. On confirm, it reads all three wheels from the shared row and passes
 * them to the listener.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import com.hjq.base.BaseDialog

/**
 * Picks an hour, minute and second.
 */
class TimeDialog {

    interface OnListener {
        fun onSelected(dialog: BaseDialog?, hour: Int, minute: Int, second: Int)
        /**
         * The empty default means implementers only need onSelected.
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : TimePickerDialogBuilder<Builder, OnListener>(context) {

        fun setHour(hour: Int): Builder {
            row.hour.value = hour
            return this
        }

        fun setMinute(minute: Int): Builder {
            row.minute.value = minute
            return this
        }

        override fun onConfirm(listener: OnListener) =
            listener.onSelected(dialog, row.hour.value, row.minute.value, row.second.value)

        override fun onCancel(listener: OnListener) = listener.onCancel(dialog)
    }
}
