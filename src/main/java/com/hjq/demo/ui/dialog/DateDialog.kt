/*
 * Holds three number wheels for year, month and day. The day range is recomputed from the selected
 * year and month whenever either of those wheels changes or a date is set. The wheels start on
 * today, and setDate accepts either a text or epoch millis. Confirm reads the visible wheels, uses
 * 1 for a hidden month or day, and reports the same date to every OnListener form in turn; cancel
 * does the same for both cancel forms.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View
import android.widget.NumberPicker
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import java.util.Calendar
import java.util.Date

/**
 * Picks a year, month and day (month and day can be left out).
 */
class DateDialog {

    /** Told of the picked date; implementations override the form they need. */
    interface OnListener {
        fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {}
        fun onDateSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {}
        fun onConfirm(date: Date?) {}
        fun onSelected(date: Date?) {}
        fun onSelected(year: String?, month: String?, day: String?) {}
        fun onCancel(dialog: BaseDialog?) {}
        fun onCancel() {}
    }

    /**
     * By default the years run from a hundred years back to this year.
     */
    class Builder @JvmOverloads constructor(
        context: Context,
        startYear: Int = Calendar.getInstance().get(Calendar.YEAR) - 100,
        endYear: Int = Calendar.getInstance().get(Calendar.YEAR)
    ) : CommonDialog.Builder<Builder>(context), NumberPicker.OnValueChangeListener {

        private val yearView: NumberPicker
        private val monthView: NumberPicker
        private val dayView: NumberPicker
        private var listener: OnListener? = null

        init {
            setCustomView(R.layout.base_date_dialog)
            yearView = findViewById(R.id.np_date_year)
            monthView = findViewById(R.id.np_date_month)
            dayView = findViewById(R.id.np_date_day)
            yearView.minValue = startYear
            // An end year before the start year collapses the range to the start year alone.
            yearView.maxValue = maxOf(startYear, endYear)
            monthView.minValue = 1
            monthView.maxValue = 12
            // The day maximum is set by updateDays, which the setDate call below triggers.
            dayView.minValue = 1
            // Only year and month changes are listened to, because only they change how many days
            // the month has.
            yearView.setOnValueChangedListener(this)
            monthView.setOnValueChangedListener(this)
            val today = Calendar.getInstance()
            setDate(today.timeInMillis)
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        fun setIgnoreDay(): Builder {
            dayView.visibility = View.GONE
            return this
        }

        fun setIgnoreMonth(ignore: Boolean = true): Builder {
            monthView.visibility = if (ignore) View.GONE else View.VISIBLE
            if (ignore) dayView.visibility = View.GONE
            return this
        }

        /** Takes "yyyy", "yyyy-MM" or "yyyy-MM-dd"; parts that are not numbers are left as they are. */
        fun setDate(date: String?): Builder {
            // Only the part before the first space counts, so a time suffix is dropped. Null
            // returns at once without touching the wheels.
            val parts = date?.trim()?.split(" ")?.get(0)?.split("-") ?: return this
            parts.getOrNull(0)?.toIntOrNull()?.let { yearView.value = it }
            parts.getOrNull(1)?.toIntOrNull()?.let { monthView.value = it }
            // Runs between month and day so that the day wheel's maximum fits the new month before
            // the day is set.
            updateDays()
            parts.getOrNull(2)?.toIntOrNull()?.let { dayView.value = it }
            return this
        }

        fun setDate(millis: Long): Builder {
            val calendar = Calendar.getInstance().apply { timeInMillis = millis }
            yearView.value = calendar.get(Calendar.YEAR)
            // Calendar months count from 0, while the wheel counts from 1.
            monthView.value = calendar.get(Calendar.MONTH) + 1
            updateDays()
            dayView.value = calendar.get(Calendar.DAY_OF_MONTH)
            return this
        }

        override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) = updateDays()

        private fun updateDays() {
            // clear resets the time fields, and month - 1 converts back to 0-based; a February in
            // a leap year gives a maximum of 29.
            val calendar = Calendar.getInstance().apply { clear(); set(yearView.value, monthView.value - 1, 1) }
            dayView.maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    // The dialog closes before the listeners run, but the values are still read
                    // from the wheels.
                    autoDismiss()
                    val year = yearView.value
                    // Hidden wheels report 1, so with setIgnoreMonth the date sent is January 1 of
                    // the picked year.
                    val month = if (monthView.visibility == View.VISIBLE) monthView.value else 1
                    val day = if (dayView.visibility == View.VISIBLE) dayView.value else 1
                    // Every listener form is called. Implementations override only the ones they
                    // need, since the others have empty default bodies.
                    listener?.onSelected(dialog, year, month, day)
                    listener?.onDateSelected(dialog, year, month, day)
                    // Built on a cleared calendar, so the Date is midnight of that day in the
                    // default time zone.
                    val date = Calendar.getInstance().apply { clear(); set(year, month - 1, day) }.time
                    listener?.onConfirm(date)
                    listener?.onSelected(date)
                    listener?.onSelected(year.toString(), month.toString(), day.toString())
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                    listener?.onCancel()
                }
            }
        }
    }
}
