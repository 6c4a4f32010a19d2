package com.hjq.demo.ui.dialog

import android.content.Context

/**
 * Builder body shared by the time dialogs: only the hour, minute and second wheels.
 */
abstract class TimePickerDialogBuilder<B : TimePickerDialogBuilder<B, L>, L : Any>(context: Context) :
    PickerDialogBuilder<B, L>(context, 1970, 1970) {

    init {
        listOf(row.year, row.month, row.day).forEach { row.show(it, false) }
    }

    /** Takes "HH:mm:ss", "HH:mm" or "HHmmss". */
    @Suppress("UNCHECKED_CAST")
    fun setTime(time: String?): B {
        row.setValues(PickerRow.numbers(time), row.hour)
        return this as B
    }

    /** Hides the second wheel and leaves it at 0. */
    @Suppress("UNCHECKED_CAST")
    fun setIgnoreSecond(): B {
        row.show(row.second, false)
        row.second.value = 0
        return this as B
    }
}
