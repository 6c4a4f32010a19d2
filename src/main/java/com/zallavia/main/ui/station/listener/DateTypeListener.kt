package com.zallavia.main.ui.station.listener

/** Told which date period (day, week, month, year, total) was chosen. */
interface DateTypeListener {
    fun selectDateType(dateType: Int)
}
