package com.hjq.demo.ui.dialog

import android.content.Context
import com.hjq.base.BaseDialog
import java.util.Calendar

/**
 * Picks a date and, when shown, a time of day.
 */
class DateTimeDialog {

    /** Told of the picked moment; implementations override the form they need. */
    interface OnListener {
        fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int) {}
        fun onConfirm(dialog: BaseDialog?, year: String, month: String, day: String, hour: String, minute: String, second: String) {}
        fun onCancel(dialog: BaseDialog?) {}
    }

    /**
     * [endYear] 0 means this year; with [limitNow] no later year can be picked; [showDay] false
     * leaves the day out.
     */
    class Builder @JvmOverloads constructor(
        context: Context,
        startYear: Int = Calendar.getInstance().get(Calendar.YEAR) - 100,
        endYear: Int = 0,
        limitNow: Boolean = true,
        showDay: Boolean = true
    ) : PickerDialogBuilder<Builder, OnListener>(
        context, startYear, Calendar.getInstance().get(Calendar.YEAR).let { if (endYear == 0) it else if (limitNow) minOf(endYear, it) else endYear }
    ) {

        init {
            row.show(row.day, showDay)
            listOf(row.hour, row.minute, row.second).forEach { row.show(it, false) }
        }

        /** Takes "yyyy-MM-dd HH:mm:ss" or a leading part of it. */
        fun setDate(date: String?): Builder {
            row.setValues(PickerRow.numbers(date), row.year)
            return this
        }

        fun setShowHourVisible(visible: Boolean): Builder {
            row.show(row.hour, visible)
            return this
        }

        fun setShowMinuteVisible(visible: Boolean): Builder {
            row.show(row.minute, visible)
            return this
        }

        fun setShowSecondVisible(visible: Boolean): Builder {
            row.show(row.second, visible)
            return this
        }

        override fun onConfirm(listener: OnListener) {
            val values = listOf(row.year, row.month, row.day, row.hour, row.minute, row.second).map { it.value }
            listener.onSelected(dialog, values[0], values[1], values[2], values[3], values[4], values[5])
            val texts = values.map { String.format("%02d", it) }
            listener.onConfirm(dialog, texts[0], texts[1], texts[2], texts[3], texts[4], texts[5])
        }

        override fun onCancel(listener: OnListener) = listener.onCancel(dialog)
    }
}
