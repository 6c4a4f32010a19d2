/*
 * Binds the six NumberPicker wheels of one inflated view and keeps the day wheel's upper bound
 * equal to the number of days in the chosen month of the chosen year. The constructor sets the
 * ranges and zero-padded labels, then sets each wheel from the current time. Changes to the year
 * or month wheel reach onValueChange and recompute the day bound. setValues writes a run of parsed
 * numbers onto consecutive wheels, and numbers turns date or time text into that list.
 */
package com.hjq.demo.ui.dialog

import android.view.View
import android.widget.NumberPicker
import com.hjq.demo.R
import java.util.Calendar

/**
 * The year / month / day / hour / minute / second wheels of layout base_date_time_dialog,
 * shared by the date and time dialogs.
 */
internal class PickerRow(root: View, startYear: Int, endYear: Int) : NumberPicker.OnValueChangeListener {

    val year: NumberPicker = root.findViewById(R.id.np_date_year)
    val month: NumberPicker = root.findViewById(R.id.np_date_month)
    val day: NumberPicker = root.findViewById(R.id.np_date_day)
    val hour: NumberPicker = root.findViewById(R.id.np_time_hour)
    val minute: NumberPicker = root.findViewById(R.id.np_time_minute)
    val second: NumberPicker = root.findViewById(R.id.np_time_second)

    init {
        year.minValue = startYear
        // maxOf keeps the maximum from falling below the minimum: start 1970 and end 1960 give the
        // single year 1970.
        year.maxValue = maxOf(startYear, endYear)
        month.minValue = 1
        month.maxValue = 12
        day.minValue = 1
        // Hour, minute and second keep NumberPicker's default minimum of 0.
        hour.maxValue = 23
        minute.maxValue = 59
        second.maxValue = 59
        for (picker in listOf(hour, minute, second)) picker.setFormatter { String.format("%02d", it) }
        year.setOnValueChangedListener(this)
        month.setOnValueChangedListener(this)
        val now = Calendar.getInstance()
        year.value = now.get(Calendar.YEAR)
        month.value = now.get(Calendar.MONTH) + 1
        // The day bound must be set before the day value, because NumberPicker clamps a value to
        // its current range.
        updateDays()
        day.value = now.get(Calendar.DAY_OF_MONTH)
        hour.value = now.get(Calendar.HOUR_OF_DAY)
        minute.value = now.get(Calendar.MINUTE)
        second.value = now.get(Calendar.SECOND)
    }

    fun show(picker: NumberPicker, visible: Boolean) {
        picker.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Sets the wheels from numbers in the order year, month, day, hour, minute, second, starting at [from]. */
    fun setValues(values: List<Int?>, from: NumberPicker) {
        val wheels = listOf(year, month, day, hour, minute, second)
        // Starts at the wheel [from] and pairs wheels with values until either list runs out. From
        // hour, [9, 30] sets hour and minute and leaves second as it was. A null entry leaves its
        // wheel untouched.
        wheels.drop(wheels.indexOf(from)).zip(values).forEach { (picker, value) ->
            if (value != null) {
                // Setting a value from code does not fire onValueChange, so the bound is
                // recomputed here from the year and month written earlier in this pass. For
                // example, [2024, 2, 29] allows day 29.
                if (picker === day) updateDays()
                picker.value = value
            }
        }
        // Covers the case where the year or month changed but no day value was given.
        updateDays()
    }

    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) = updateDays()

    private fun updateDays() {
        // Clearing and fixing the date to day 1 leaves only the year and month to decide the
        // maximum. Calendar months count from 0, so 2023 and month 2 give 28.
        val calendar = Calendar.getInstance().apply { clear(); set(year.value, month.value - 1, 1) }
        day.maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    companion object {
        /** Numbers of a "yyyy-MM-dd HH:mm:ss"-like text; without separators, taken two digits at a time. */
        fun numbers(text: String?): List<Int?> {
            // Null text yields an empty list, so setValues changes nothing.
            val value = text?.trim() ?: return emptyList()
            // "10:30" splits into [10, 30], and "093000" is chunked into 09, 30 and 00. Parts that
            // are not numbers become null and leave their wheels alone.
            val parts = if (value.any { !it.isDigit() }) value.split('-', ' ', ':', '/') else value.chunked(2)
            // Dropping empty parts covers adjacent separators, such as "10:  30".
            return parts.filter { it.isNotEmpty() }.map { it.toIntOrNull() }
        }
    }
}
