/*
 * Offers a week-picking calendar dialog that reports a day and the first and last dates of its
 * week as yyyy-MM-dd strings to an OnListener. The dialog works the same way as the full-height
 * variant but without the height change, and it also tracks the month so the header can be
 * rewritten when a day is selected. setSelectDate seeds a day and computes its Sunday-to-Saturday
 * week up front. Calendar week picks later overwrite the same three fields, and the confirm button
 * sends whichever values were set last.
 */
package com.zallavia.main.ui.station.calview

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ClickUtils
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.ui.dialog.CommonDialog
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Holds only the Builder and listener types and has no state of its own.
 */
class WeekSelectDialog {
    class Builder constructor(context: Context) :
        CommonDialog.Builder<Builder>(context), BaseDialog.OnShowListener {

        // 当前选择的天 格式类似 2021-05-09
        var mSelectDate = ""

        // 周的开始和结束日期 格式类似 2021-05-09
        var mSelectStartDate = ""
         /**
          * Stays empty until a week is picked or setSelectDate runs, and is sent to onConfirm even
          * when empty.
          */
         var mSelectEndDate = ""

        val tvDate: AppCompatTextView by lazy {
            findViewById<AppCompatTextView>(R.id.tv_week_select_date)!!
        }

        /**
         * Resolved on first read inside initView, after setCustomView has inflated the layout; the
         * !! throws if the id is absent.
         */
        val mCalendarView: CalendarView by lazy {
            findViewById<CalendarView>(R.id.cv_week_select)!!
        }

        private var listener: OnListener? = null

        /**
         * mYear and mMonth feed the header text and the year picker; mYear is replaced by the
         * current year in initView.
         */
        var mYear = 2023
        var mMonth = 1


        init {
            setCustomView(R.layout.week_select_dialog)
            addOnShowListener(this)
            initView()
        }

        private fun initView() {
            mCalendarView.setRange(
                2000, 1, 1, mCalendarView.curYear,
                mCalendarView.curMonth, mCalendarView.curDay
            )
            // Posted so it runs after construction finishes, letting a date from a chained
            // setSelectDate call be scrolled to and selected; without such a date the view stays
            // on today.
            mCalendarView.post {
                mCalendarView.scrollToCurrent()
                val calendar = Calendar()
                if (mSelectDate.isNotEmpty()) {
                    calendar.year = mSelectDate.substring(0, 4).toInt()
                    calendar.month = mSelectDate.substring(5, 7).toInt()
                    calendar.day = mSelectDate.substring(8, 10).toInt()
                    mCalendarView.scrollToCalendar(calendar.year, calendar.month, calendar.day) //滚动到日期
                    mCalendarView.setSelectCalendar(calendar) //选中日期
                }
            }

            // The month is stored so that onCalendarSelect below can repeat the same unpadded
            // text, for example 2021-5.
            mCalendarView.setOnMonthChangeListener { year, month ->
                tvDate.text = String.format("%d-%d", year, month)
                mYear = year
                mMonth = month
            }

            mCalendarView.setOnYearChangeListener { year ->
                tvDate.text = year.toString()
            }

            mCalendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
                override fun onCalendarOutOfRange(calendar: Calendar?) {
                }

                override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                    // Restores the year-month header after a day is chosen, replacing a bare year
                    // left by the year picker.
                    tvDate.text = String.format("%d-%d", mYear, mMonth)
                }

            })

            mYear = mCalendarView.curYear

            initListener()
        }

        private fun initListener() {
            // The debounce keeps rapid taps from opening the year picker more than once.
            ClickUtils.applySingleDebouncing(tvDate) {
                mCalendarView.showYearSelectLayout(mYear)
                tvDate.text = mYear.toString()
            }

            mCalendarView.setOnCalendarRangeSelectListener(object : CalendarView.OnCalendarRangeSelectListener {
                override fun onCalendarSelectOutOfRange(calendar: Calendar?) {

                }

                override fun onSelectOutOfRange(calendar: Calendar?, isOutOfMinRange: Boolean) {
                }

                override fun onCalendarRangeSelect(calendar: Calendar?, isEnd: Boolean) {

                }

                override fun onWeekRangeSelect(
                    selectCalendar: Calendar?,
                    startCalendar: Calendar?,
                    endCalendar: Calendar?
                ) {

                    // Pads single digits with a leading zero, so start month 3 and day 7 give 03
                    // and 07, and the strings line up with the yyyy-MM-dd form from setSelectDate.
                    val mMonth =
                        if (startCalendar?.month.toString().length == 1) "0" + startCalendar?.month.toString() else startCalendar?.month.toString()
                    val mDay =
                        if (startCalendar?.day.toString().length == 1) "0" + startCalendar?.day.toString() else startCalendar?.day.toString()
                    val eMonth =
                        if (endCalendar?.month.toString().length == 1) "0" + endCalendar?.month.toString() else endCalendar?.month.toString()
                    val eDay =
                        if (endCalendar?.day.toString().length == 1) "0" + endCalendar?.day.toString() else endCalendar?.day.toString()

                    mSelectStartDate = startCalendar?.year.toString() + "-" + mMonth + "-" + mDay
                    mSelectEndDate = endCalendar?.year.toString() + "-" + eMonth + "-" + eDay

                    // The first day of the picked week is reported as the selected day.
                    mSelectDate =
                        mSelectStartDate
                    // The !! throws if no selected calendar is supplied.
                    mYear = selectCalendar?.year!!
                }
            })
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Computes the week before the dialog shows. For 2021-05-12, the start is the Sunday
         * 2021-05-09; the Sunday a week later is 2021-05-16, and subtracting one day gives
         * 2021-05-15. A string that SimpleDateFormat cannot parse makes this throw.
         */
        fun setSelectDate(date: String): Builder {
            mSelectDate = date

            mSelectStartDate = getWeekFirstDay(date, true)
            val endDay = getWeekFirstDay(date, false)
            val calendar = java.util.Calendar.getInstance()
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            calendar.time = sdf.parse(endDay) // 使用输入日期初始化日历
            calendar.add(java.util.Calendar.DATE, -1)
            val year = calendar.get(java.util.Calendar.YEAR)
            val monthN: Int = calendar.get(java.util.Calendar.MONTH) + 1
            val dayN: Int = calendar.get(java.util.Calendar.DAY_OF_MONTH)

            val monthNStr = if (monthN.toString().length == 1) "0" + monthN.toString() else monthN.toString()
            val dayNStr = if (dayN.toString().length == 1) "0" + dayN.toString() else dayN.toString()

            mSelectEndDate = "$year-$monthNStr-$dayNStr"

            return this
        }

        /**
         * With isSunDay true, returns the Sunday of the date's week; with false, returns the
         * Sunday one week later, which setSelectDate turns into Saturday by subtracting a day.
         */
        private fun getWeekFirstDay(
            date: String, isSunDay: Boolean
        ): String {
            val calendar = java.util.Calendar.getInstance()
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            calendar.time = sdf.parse(date) // 使用输入日期初始化日历
            // Weeks are taken as Sunday first, so this picks the Sunday on or before the date.
            calendar.firstDayOfWeek = java.util.Calendar.SUNDAY
            calendar[java.util.Calendar.DAY_OF_WEEK] = java.util.Calendar.SUNDAY
            // 将日历对象的日期设置为当前周的第一天（星期日）
            // 返回本周星期日的日期，或下一周星期日的日期
            if (isSunDay) {
                // 使用SimpleDateFormat将当前日历中的日期时间转换为字符串，按照指定的模式"yyyy-MM-dd"进行格式化。
                return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
            } else {
                calendar.add(java.util.Calendar.DATE, 7)
                // 使用SimpleDateFormat将当前日历中的日期时间转换为字符串，按照指定的模式"yyyy-MM-dd"进行格式化。
                return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
            }
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                // Dismissal is requested before the listener runs, and the listener gets the
                // fields as last written.
                R.id.tv_ui_confirm -> {
                    autoDismiss()
                    listener?.onConfirm(dialog, mSelectDate, mSelectStartDate,mSelectEndDate)
                }

                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                }
            }
        }

        override fun onShow(dialog: BaseDialog?) {

        }
    }

    /**
     * onCancel has an empty default body, so only onConfirm needs an implementation.
     */
    interface OnListener {
        /**
         * 点击了确定
         */
        fun onConfirm(dialog: BaseDialog?, selectDate: String,startDate:String,endDate:String)
        /**
         * 点击了取消
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
