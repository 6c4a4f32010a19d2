/*
 * Shows a device's electricity statistics for one period, as a line chart for days (type 0) or a
 * bar chart for weeks, months and years (types 1 to 3), with types above 3 hiding the date
 * selector. The date type and device id come from the fragment arguments and fix the chart kind
 * and the first time range. Taps on the arrows, the date text and the type selector rewrite the
 * shared fields mStartTime, mEndTime, mWeekDate and mType, then ask the view model for new
 * statistics. Observers on the view model's action, curveTypes and powerStatisticData turn each
 * reply into one ChartDataBean list per series and hand those lists to ChartHelper.
 */
package com.zallavia.main.ui.device.elestatfull

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.haibin.calendarview.CalendarUtil
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.DateDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog
import com.zallavia.main.ui.device.elestat.ElectStatBean
import com.zallavia.main.ui.device.elestat.ElectStatVm
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.bean.CurveTypeBean
import com.zallavia.main.ui.station.calview.FullWeekSelectDialog
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.ui.station.stationfullscreen.dialog.SelectCurveTypeDialog
import com.zallavia.main.util.AppDialog
import com.zallavia.main.util.ClickUtil
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Meant to be built through newInstance so that its arguments carry the device id and date type;
 * with no arguments both lazy values fall back to 0, which gives the day view for device 0.
 */
class ElectStatFullFragment : AppVmFragment<ElectStatVm>() {

    // 0-日(曲线数据)  1-周（柱状统计数据） 2-月（柱状统计数据）  3-年（柱状统计数据）
    val mDateType: Int by lazy {
        // Read once, on first access. Values above 3 fall into the else branch of initView that
        // hides the date selector, and 4 also turns on the seven-slot padding in the statistics
        // observer.
        arguments?.getInt("dateType", 0) ?: 0
    }

    val mDeviceId: Long by lazy {
        // Sent as a Long to getElectricityStatistics but as a String to the type-listing calls.
        arguments?.getLong("deviceId", 0) ?: 0
    }

    val ivEmpty by lazy {
        // Each view lookup is cached by lazy on first use, and a null result is cached too, so
        // none of these may be read before mView is set: an earlier read would keep returning null
        // for the life of the fragment.
        mView?.findViewById<AppCompatImageView>(R.id.iv_chart_empty)
    }

    val clSelector by lazy {
        mView?.findViewById<ConstraintLayout>(R.id.cl_elect_stat_selector)
    }

    val ivLeft by lazy {
        mView?.findViewById<AppCompatImageView>(R.id.iv_elect_stat_selector_left)
    }

    val ivRight by lazy {
        mView?.findViewById<AppCompatImageView>(R.id.iv_elect_stat_selector_right)
    }

    // 时间
    val tvDate by lazy {
        mView?.findViewById<AppCompatTextView>(R.id.tv_elect_stat_date_pick)
    }

    val tvChartUnit by lazy {
        mView?.findViewById<AppCompatTextView>(R.id.tv_elect_stat_chart_unit)
    }

    /**
     * initView creates exactly one of these two charts, chosen by lineType, and the other stays
     * null, so every later use goes through ?. or a null check.
     */
    var barChart: BarChart? = null
    var lineChart: LineChart? = null

    val llChartContainer by lazy {
        // Holds whichever chart initView builds; the chart is added with zero height and weight 1,
        // so it takes the container's free height.
        mView?.findViewById<LinearLayout>(R.id.ll_station_detail_chart)
    }

    val vLine by lazy {
        mView?.findViewById<View>(R.id.v_line)
    }

    /**
     * Overwritten first thing in initView. It decides which chart exists, which palette gives
     * series colours, and which chart the statistics observer shows.
     */
    var lineType = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_elect_stat_full
    }


    /**
     * Label and tap target for picking which series to plot: curve types for the day view,
     * electricity (bar) types for the others.
     */
    val tvCurveSelection by lazy { mView?.findViewById<TextView>(R.id.tv_curve_selection) }
    val ivPowerQuestion by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_power_question) }

    override fun initView() {
        // 日期为日、类型为曲线，其余日期为柱状
        lineType = mDateType == 0
        tvCurveSelection?.text =
            if (mDateType == 0) getString(R.string.曲线选择) else getString(R.string.电量选择)
        // Types are loaded on demand. When the cached list is empty, the tap only starts a load
        // and sets a flag; for curves, the curveTypes observer sees showCurveType, clears it and
        // opens the dialog once the list arrives. A non-empty cache opens the dialog at once.
        ClickUtil.applySingleDebouncing(tvCurveSelection) {
            if (mDateType == 0) {
                val curveTypes = mCurrentVM.curveTypes.value
                if (curveTypes.isNullOrEmpty()) {
                    mCurrentVM.listPowerType(this, mContext, mDeviceId.toString(), true, true)
                    showCurveType = true
                } else {
                    showCurveTypeDialog(curveTypes)
                }
            } else {
                val barTypes = mCurrentVM.barTypes.value
                if (barTypes.isNullOrEmpty()) {
                    mCurrentVM.listElectricityType(this, mContext, mDeviceId.toString(), true, true)
                    showBarType = true
                } else {
                    showCurveTypeDialog(barTypes, true)
                }
            }
        }

        // Builds today's year, month and day as strings, zero-padded to two digits, e.g. month 3
        // and day 5 become "03" and "05". Calendar.MONTH counts from 0, hence the +1.
        var c = Calendar.getInstance()
        var mYear: String = c.get(Calendar.YEAR).toString()
        var mMonth: String = (c.get(Calendar.MONTH) + 1).toString()
        var mDay: String = c.get(Calendar.DAY_OF_MONTH).toString()
        if (mMonth.length == 1) {
            mMonth = "0$mMonth"
        }
        if (mDay.length == 1) {
            mDay = "0$mDay"
        }

        // 默认及图表设置
        when (mDateType) {
            0 -> {
                ivPowerQuestion?.visibility = View.VISIBLE
                // 日
                val today = "$mYear-$mMonth-$mDay"
                tvDate?.text = today
                // The day range spans the whole calendar day, from 00:00:00 to 23:59:59.
                mStartTime = "$today 00:00:00"
                mEndTime = "$today 23:59:59"
            }
            1 -> {
                // 周，取的开始时间为周日，结束时间为周六
                val week = mYear + "-" + mMonth + "-" + mDay
                val format = SimpleDateFormat("yyyy-MM-dd")
                val date = format.parse(week)
                c = Calendar.getInstance()
                // 当天不是周日时，回退一周
                if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                    c.time = date
                    c.add(Calendar.DATE, -7)
                }
                val firstDay = SimpleDateFormat("yyyy-MM-dd").format(c.time)
                // firstDay and lastDay are the same string; only the boolean differs, giving the
                // Sunday and that Sunday plus six days.
                val firstDayStart = getWeekFirstDay(firstDay, true)
                val lastDay = SimpleDateFormat("yyyy-MM-dd").format(c.time)
                val lastDayend = getWeekFirstDay(lastDay, false)
                // mWeekDate keeps the week's Sunday as yyyy-MM-dd. The week arrows and the week
                // dialog read it, so it must be set before either can be used.
                mWeekDate = firstDayStart
                tvDate?.text = "$firstDayStart ~ $lastDayend"
                mStartTime = "$firstDayStart 00:00:00"
                mEndTime = "$lastDayend 23:59:59"
            }
            2 -> {
                // 月
                val month = mYear + "-" + mMonth
                tvDate?.text = month
                mStartTime = "$month-01 00:00:00"
                // The last day comes from CalendarUtil's day count for the month, e.g. a 30-day
                // month ends at "-30 23:59:59".
                mEndTime = "$month-" + CalendarUtil.getMonthDaysCount(
                    mYear.toInt(),
                    mMonth.toInt()
                ) + " 23:59:59"
            }
            3 -> {
                // 年
                tvDate?.text = mYear
                mStartTime = "$mYear-01-01 00:00:00"
                mEndTime = "$mYear-12-31 23:59:59"
            }
            else -> {
                // 其余类型不按时间选择，隐藏时间选择栏
                mStartTime = ""
                mEndTime = ""
                tvDate?.visibility = View.INVISIBLE
                ivLeft?.visibility = View.INVISIBLE
                ivRight?.visibility = View.INVISIBLE
                vLine?.visibility = View.INVISIBLE
                clSelector?.visibility = View.INVISIBLE
            }
        }

        // The chart is created in code rather than in the layout, so its kind can follow the date
        // type; it fills the container through weight 1 with zero height.
        if (lineType) {
            // 曲线图
            lineChart = LineChart(context)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
            params.marginStart = 20
            params.marginEnd = 20
            lineChart?.layoutParams = params
            llChartContainer?.addView(lineChart, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1f))
        } else {
            // 柱状图
            barChart = BarChart(context)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
            params.marginStart = 20
            params.marginEnd = 20
            barChart?.layoutParams = params
            llChartContainer?.addView(barChart, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1f))
        }

        if (lineType) {
            // 初始化图表
            ChartHelper.loadLineChart(mContext, lineChart!!, getString(R.string.电站详情_发电量))
        } else {
            ChartHelper.loadBarChart(mContext, barChart!!, getString(R.string.电站详情_发电量))
        }

        // Runs after the charts exist, so no listener can fire against a chart that has not been
        // built.
        initListener()
    }

    private fun initListener() {

        // Shows the explanation text for the power curve in a notice dialog whose confirm does
        // nothing more. initView makes this icon visible only for the day type.
        ClickUtils.applySingleDebouncing(ivPowerQuestion) {
            val content = getString(R.string.功率曲线_名词解释)
            AppDialog.showNoticeDialog(mContext, content, object : ScrollMessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {}
            })
        }


        // 时间
        ClickUtils.applySingleDebouncing(tvDate) {
            val initDate = tvDate?.text

            if (mDateType == 0) {
                //日
                DateDialog.Builder(requireContext())
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate("$initDate")
                    .setListener(object : DateDialog.OnListener
                    {
                        override fun onDateSelected(
                            dialog: BaseDialog?,
                            year: Int,
                            month: Int,
                            day: Int,
                        ) {
                            // Month and day are padded to two digits and used as given, so the
                            // dialog's month is treated as 1-based, e.g. 2024, 3, 7 gives
                            // "2024-03-07".
                            val mDay = if(day<10) "0$day" else "$day"
                            val mMonth = if(month<10) "0$month" else "$month"
                            val date = "$year-$mMonth-$mDay"
                            tvDate?.text = date
                            mStartTime = "$date 00:00:00"
                            mEndTime = "$date 23:59:59"
                            mCurrentVM.getElectricityStatistics(lifecycleOwner, mContext, mDeviceId, mDateType, mEndTime, mType)
                        }
                    }).show()

            } else if (mDateType == 1) {
                //周
                val list = mWeekDate.split("-")
                if (list.size == 3) {
                    var year = list[0].toInt()
                    var month = list[1].toInt()
                    var day = list[2].toInt()
                    // Rebuilds a zero-padded yyyy-MM-dd string from the parsed parts to seed the
                    // picker's selection.
                    val week =
                        year.toString() + "-" + (if (month < 10) "0$month" else month.toString() + "") + "-" + (if (day < 10) "0$day" else day.toString() + "")
                    FullWeekSelectDialog.Builder(requireContext())
                        .setGravity(Gravity.BOTTOM)
                        .setTitle(getString(R.string.弹窗_选择日期))
                        .setConfirm(getString(R.string.弹窗_确定))
                        .setCancel(getString(R.string.弹窗_取消))
                        .setSelectDate(week)
                        .setHeight(ScreenUtils.getAppScreenHeight())
                        .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_100))
                        .setListener(WeekSelectListener(this@ElectStatFullFragment))
                        .show()
                }
            } else if (mDateType == 2) {
                //月
                DateDialog.Builder(requireContext())
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate("$initDate-01")
                    .setIgnoreDay()
                    .setListener(object : DateDialog.OnListener {

                        override fun onDateSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                            val mMonth = if (month < 10) "0$month" else "$month"
                            val date = "$year-$mMonth"
                            tvDate?.text = date
                            mStartTime = "$date-01 00:00:00"
                            // The month range ends on the picked month's last day, taken from
                            // CalendarUtil with the same 1-based month.
                            mEndTime = "$date-" + CalendarUtil.getMonthDaysCount(
                                year,
                                month
                            ) + " 23:59:59"
                            mCurrentVM.getElectricityStatistics(lifecycleOwner, mContext, mDeviceId, mDateType, mStartTime, mType)
                        }
                    }).show()
            } else if (mDateType == 3) {
                //年
                val nowYear = Calendar.getInstance().get(Calendar.YEAR) + 1
                DateDialog.Builder(requireContext(), endYear = nowYear)
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate("$initDate-01-01")
                    .setIgnoreDay()
                    .setIgnoreMonth()
                    .setListener(object : DateDialog.OnListener {
                        override fun onDateSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                            val date = "$year"
                            tvDate?.text = date
                            mStartTime = "$date" + "-01-01 00:00:00"
                            mEndTime = "$date" + "-12-31 23:59:59"
                            mCurrentVM.getElectricityStatistics(lifecycleOwner, mContext, mDeviceId, mDateType, mStartTime, mType)
                        }
                    }).show()
            }
        }

        // Steps the shown period back by one unit of the date type. The result must be on or after
        // 2000-01-01; otherwise a range toast appears and nothing changes.
        ClickUtils.applySingleDebouncing(ivLeft) {

            if (mDateType == 0) {
                // 日，当前日期 -1
                val currentDate = Calendar.getInstance() // 当前日期
                val fastDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // Parsing the shown yyyy-MM-dd text gives that day at midnight, so each comparison
                // is against midnight values.
                currentDate.time = fastDateFormat.parse(tvDate?.text.toString())
                currentDate.add(Calendar.DATE, -1)
                val nowDate = Calendar.getInstance()
                nowDate.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                // A day at the floor can still be reached, while one step below it fails:
                // 2000-01-01 is accepted, and 1999-12-31 shows the toast.
                if (currentDate.timeInMillis >= nowDate.timeInMillis) {
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val startTime = format.format(currentDate.time)
                    tvDate?.text = startTime
                    mStartTime = "$startTime 00:00:00"
                    mEndTime = "$startTime 23:59:59"
                    mCurrentVM.getElectricityStatistics(this, mContext, mDeviceId, mDateType, mStartTime, mType)
                } else {
                    toast(R.string.公共_超出设置范围)
                }
            } else if (mDateType == 1) {
                // 阳历-周（周日-周六）
                val currentDate = Calendar.getInstance() // 当前日期
                // The week steps from the stored Sunday, not from the label text, and seven days
                // back is the previous Sunday.
                currentDate.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mWeekDate)
                currentDate.add(Calendar.DATE, -7)
                val nowDate = Calendar.getInstance()
                nowDate.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                if (currentDate.timeInMillis >= nowDate.timeInMillis) {
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    // mWeekDate must be updated before the no-argument getWeekFirstDay calls,
                    // because both read it.
                    mWeekDate = format.format(currentDate.time)
                    val firstWeek = getWeekFirstDay(true)
                    val lastWeek = getWeekFirstDay(false)
                    tvDate?.text = "$firstWeek ~ $lastWeek"
                    mStartTime = "$firstWeek 00:00:00"
                    mEndTime = "$lastWeek 23:59:59"
                    // Week requests send mEndTime, the week's Saturday stamp, as their time
                    // argument.
                    mCurrentVM.getElectricityStatistics(lifecycleOwner, mContext, mDeviceId, mDateType, mEndTime, mType)
                } else {
                    toast(R.string.公共_超出设置范围)
                }
            } else if (mDateType == 2) {
                // 月，年月 -1
                val currentDate = Calendar.getInstance() // 当前日期
                val fastDateFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                // Parsing "yyyy-MM" gives the first of that month, so the month step and the floor
                // check both work on first days.
                currentDate.time = fastDateFormat.parse(tvDate?.text.toString())
                currentDate.add(Calendar.MONTH, -1)
                val nowDate = Calendar.getInstance()
                nowDate.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                if (currentDate.timeInMillis >= nowDate.timeInMillis) {
                    val startTime = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(currentDate.time)
                    tvDate?.text = startTime
                    mStartTime = "$startTime" + "-01 00:00:00"
                    // Calendar.MONTH counts from 0, hence the +1 before the day count; stepping
                    // back from "2024-03" gives a February range ending on that year's 28th or
                    // 29th.
                    mEndTime = "$startTime" + "-" + CalendarUtil.getMonthDaysCount(
                        currentDate[Calendar.YEAR],
                        currentDate[Calendar.MONTH] + 1
                    ) + " 23:59:59"
                    mCurrentVM.getElectricityStatistics(lifecycleOwner, mContext, mDeviceId, mDateType, mStartTime, mType)
                } else {
                    toast(R.string.公共_超出设置范围)
                }
            } else if (mDateType == 3) {
                // 年份，年份 -1
                val currentDate = Calendar.getInstance() // 当前日期
                val fastDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
                // Parsing "yyyy" gives 1 January of that year, and the year step keeps it there.
                currentDate.time = fastDateFormat.parse(tvDate?.text.toString())
                currentDate.add(Calendar.YEAR, -1)
                val nowDate = Calendar.getInstance()
                nowDate.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                if (currentDate.timeInMillis >= nowDate.timeInMillis) {
                    val startTime = SimpleDateFormat("yyyy", Locale.getDefault()).format(currentDate.time)
                    tvDate?.text = startTime
                    mStartTime = "$startTime" + "-01-01 00:00:00"
                    mEndTime = "$startTime" + "-12-31 23:59:59"
                    mCurrentVM.getElectricityStatistics(lifecycleOwner, mContext, mDeviceId, mDateType, mStartTime, mType)
                } else {
                    toast(R.string.公共_超出设置范围)
                }
            }
        }


        // Steps the shown period forward by one unit, each with its own ceiling; a rejected step
        // shows the "not later than now" toast and leaves every field unchanged.
        ClickUtils.applySingleDebouncing(ivRight) {

            if (mDateType == 0) {
                // 日，当前日期 +1
                val currentDate = Calendar.getInstance() // 当前日期
                val fastDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                currentDate.time = fastDateFormat.parse(tvDate?.text.toString())
                currentDate.add(Calendar.DATE, 1)
                // The next day's midnight must be within 24 hours from now, so from today the
                // arrow reaches tomorrow, and from tomorrow it stops.
                val nowDate = System.currentTimeMillis() + 86400000
                if (currentDate.timeInMillis <= nowDate) {
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val startTime = format.format(currentDate.time)
                    tvDate?.text = startTime
                    mStartTime = "$startTime 00:00:00"
                    mEndTime = "$startTime 23:59:59"
                    mCurrentVM.getElectricityStatistics(this, mContext, mDeviceId, mDateType, mStartTime, mType)
                } else {
                    toast(R.string.提示_时间不能晚于当前时间)
                }
            } else if (mDateType == 1) {
                // 周，当前日期 +7
                val currentDate = Calendar.getInstance() // 当前日期
                currentDate.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mWeekDate)
                currentDate.add(Calendar.DATE, 7)
                // The next Sunday's midnight must not be later than the current instant, so a week
                // can be reached only after its Sunday has begun.
                if (currentDate.timeInMillis <= System.currentTimeMillis()) {
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    mWeekDate = format.format(currentDate.time)
                    val firstWeek = getWeekFirstDay(true)
                    val lastWeek = getWeekFirstDay(false)
                    tvDate?.text = "$firstWeek ~ $lastWeek"
                    mStartTime = "$firstWeek 00:00:00"
                    mEndTime = "$lastWeek 23:59:59"
                    mCurrentVM.getElectricityStatistics(lifecycleOwner, mContext, mDeviceId, mDateType, mEndTime, mType)
                } else {
                    toast(R.string.提示_时间不能晚于当前时间)
                }
            } else if (mDateType == 2) {
                // 月，年月 +1
                val currentDate = Calendar.getInstance() // 当前日期
                val fastDateFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                currentDate.time = fastDateFormat.parse(tvDate?.text.toString())
                currentDate.add(Calendar.MONTH, 1)
                val startTime = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(currentDate.time)
                val nowDate = Calendar.getInstance()
                // The ceiling is the first of the current month plus one month, so the month after
                // the current one is the latest reachable; in June, July passes and August is
                // refused.
                nowDate.time = SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse(SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(System.currentTimeMillis()))
                nowDate.add(Calendar.MONTH, 1)
                if (currentDate.timeInMillis <= nowDate.timeInMillis) {
                    tvDate?.text = startTime
                    mStartTime = "$startTime" + "-01 00:00:00"
                    mEndTime = "$startTime" + "-" + CalendarUtil.getMonthDaysCount(
                        currentDate[Calendar.YEAR],
                        currentDate[Calendar.MONTH] + 1
                    ) + " 23:59:59"
                    mCurrentVM.getElectricityStatistics(lifecycleOwner, mContext, mDeviceId, mDateType, mStartTime, mType)
                } else {
                    toast(R.string.提示_时间不能晚于当前时间)
                }
            } else if (mDateType == 3) {
                // 年份，年 +1
                val currentDate = Calendar.getInstance() // 当前日期
                val fastDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
                currentDate.time = fastDateFormat.parse(tvDate?.text.toString())
                currentDate.add(Calendar.YEAR, 1)
                val startTime = SimpleDateFormat("yyyy", Locale.getDefault()).format(currentDate.time)
                val nowDate = Calendar.getInstance()
                // Same rule by year: the year after the current one is the latest reachable,
                // matching the year picker's endYear.
                nowDate.time =
                    SimpleDateFormat("yyyy", Locale.getDefault()).parse(SimpleDateFormat("yyyy", Locale.getDefault()).format(System.currentTimeMillis()))
                nowDate.add(Calendar.YEAR, 1)
                if (currentDate.timeInMillis <= nowDate.timeInMillis) {
                    tvDate?.text = startTime
                    mStartTime = "$startTime" + "-01-01 00:00:00"
                    mEndTime = "$startTime" + "-12-31 23:59:59"
                    mCurrentVM.getElectricityStatistics(lifecycleOwner, mContext, mDeviceId, mDateType, mStartTime, mType)
                } else {
                    toast(R.string.提示_时间不能晚于当前时间)
                }
            }
        }

    }


    /**
     * Starts loading the series types for the chart kind only if the view model has none cached,
     * then registers the observers.
     */
    override fun initData() {
        if (mDateType == 0) {
            val curveTypes = mCurrentVM.curveTypes.value
            if (curveTypes.isNullOrEmpty()) {
                mCurrentVM.listPowerType(this, mContext, mDeviceId.toString(), true, true)
            }
        } else {
            val barTypes = mCurrentVM.barTypes.value
            if (barTypes.isNullOrEmpty()) {
                mCurrentVM.listElectricityType(this, mContext, mDeviceId.toString(), true, true)
            }
        }

        initObserver()
    }

    private fun initObserver() {
        // One observer handles several messages, keyed by the action string the view model posts.
        mCurrentVM.action.observe(this, DataObserver {
            when (it.action) {
                "ACTION_GET_ELECTRICITY_STATISTICS" -> {
                    // The success message carries an ElectStatBean in msg; the cast throws if
                    // another type arrives under this key.
                    val data = it.msg as ElectStatBean
                    val unit =
                        if (data.listUnit.isNullOrEmpty()) "" else data.listUnit
                    tvChartUnit?.text = " : $unit"
                    // A chart is shown only when both the x labels and the y series are present
                    // and non-empty; otherwise the empty image replaces both charts.
                    if (data.elecList != null && data.elecList!!.x_data != null && data.elecList!!.y_data != null && data.elecList!!.x_data!!.isNotEmpty() && data.elecList!!.y_data!!.isNotEmpty()
                    ) {
                        if (lineType) {
                            lineChart?.visibility = View.VISIBLE
                            barChart?.visibility = View.GONE
                        } else {
                            lineChart?.visibility = View.GONE
                            barChart?.visibility = View.VISIBLE
                        }
                        ivEmpty?.visibility = View.GONE
                        val mActiveList: ArrayList<ArrayList<ChartDataBean>> = ArrayList()
                        data.elecList!!.y_data?.withIndex()?.forEach { (i, v) ->
                            val chartList: ArrayList<ChartDataBean> = ArrayList()
                            // A series is filled only when its values match the x labels one to
                            // one. With 24 labels and 23 values, its list stays empty but is still
                            // added, so series indexes stay aligned with colours.
                            if (data.elecList != null && data.elecList!!.x_data != null &&
                                data.elecList!!.y_data?.get(i)?.ydata != null &&
                                (data.elecList!!.y_data?.get(i)?.ydata!!.size == data.elecList!!.x_data!!.size)) {
                                data.elecList!!.x_data!!.withIndex().forEach { (index, value) ->
                                    val bean = ChartDataBean()
                                    bean.time = value
                                    // Colours cycle through the palette by series index; with a
                                    // four-colour palette, series 5 would take colour 1.
                                    bean.color =
                                        if (lineType) ChartHelper.lineLegendColors[i % ChartHelper.lineLegendColors.size]
                                        else ChartHelper.barLegendColors[i % ChartHelper.barLegendColors.size]
                                    // A missing value becomes "", which formatChartValues leaves
                                    // as it is.
                                    bean.value = v.ydata?.get(index) ?: ""
                                    bean.note = v.name ?: ""
                                    chartList.add(bean)
                                }

                            }

                            /**
                             * 类型为4且不满7个时，两侧平均添加空的数据
                             * */
                            if (chartList.size < 7 && mDateType == 4) {
                                val num = 7 - chartList.size
                                val startNum = num / 2
                                val endNum = num - startNum
                                repeat(startNum) { _ ->
                                    val startBean = ChartDataBean()
                                    startBean.time = ""
                                    startBean.value = ""
                                    chartList.add(0, startBean)
                                }
                                repeat(endNum) { _ ->
                                    val endBean = ChartDataBean()
                                    endBean.time = ""
                                    endBean.value = ""
                                    chartList.add(endBean)
                                }
                            }

                            mActiveList.add(chartList)

                        }
                        // Day values are rounded to three decimals and bar values to two. unit is
                        // "" or a non-empty listUnit here, so its !! does not throw.
                        if (mDateType == 0) {
                            for (item in mActiveList) {
                                formatChartValues(item, 3)
                            }
                            if (lineChart != null) {
                                ChartHelper.setMultLineDataForMore(
                                    mContext,
                                    lineChart!!,
                                    mActiveList,
                                    ChartHelper.lineLegendColors,
                                    unit!!)
                            }
                        } else {
                            for (item in mActiveList) {
                                formatChartValues(item, 2)
                            }
                            if (barChart != null) {
                                ChartHelper.setMultBarChartForMore(
                                    barChart!!,
                                    mActiveList,
                                    ChartHelper.barLegendColors,
                                    unit!!)
                            }
                        }

                        val nameList = arrayListOf<String>()
                        data.elecList?.y_data?.forEach { outputs  ->
                            nameList.add(outputs.name ?: "")
                        }

                    } else {
                        ivEmpty?.visibility = View.VISIBLE
                        barChart?.visibility = View.GONE
                        lineChart?.visibility = View.GONE
                    }
                }
                "ACTION_GET_ELECTRICITY_STATISTICS_FAIL" -> {
                    // On failure, both charts are hidden and the empty image is shown; the unit
                    // label keeps its last text.
                    barChart?.visibility = View.GONE
                    lineChart?.visibility = View.GONE
                    ivEmpty?.visibility = View.VISIBLE
                }

                "stopWaiting" -> {// 取消加载中弹窗
                    dismissWaitDialog()
                }
                "startWaiting" -> {// 显示加载中弹窗
                    showWaitDialog()
                }

            }

        })

        // Each new type list rebuilds mType from the entries marked defaultShow == 1 and
        // re-requests statistics for the current start time.
        mCurrentVM.curveTypes.observe(this, DataObserver {
            it?.let { types ->
                mType = ""
                // For types a (defaultShow 1), b (0) and c (1), mType becomes "a,c,", with its
                // trailing comma.
                for (bean in it) {
                    if (!TextUtils.isEmpty(bean.type)) {
                        if(bean.defaultShow == 1)
                            mType += bean.type + ","
                    }
                }
                mCurrentVM.getElectricityStatistics(this, mContext, mDeviceId, mDateType, mStartTime, mType)
                // Opens the selection dialog only when a tap asked for it before the list had
                // loaded, then clears the flag so later updates do not reopen it.
                if(showCurveType){
                    showCurveType = false
                    showCurveTypeDialog(types)
                }
            }
        })

        mCurrentVM.powerStatisticData.observe(this, DataObserver {
            // A missing unit falls back to kW on the label and to "" for the chart.
            it.unit?.let { it1 -> tvChartUnit?.text = " : $it1" } ?: kotlin.run {
                tvChartUnit?.text = " : kW"
            }

            // The empty image follows only whether any series came back, not whether the series
            // hold points.
            val count = it.powerStatisticOutputs?.size ?: 0
            if (count > 0) {
                ivEmpty?.visibility = View.GONE
            } else {
                ivEmpty?.visibility = View.VISIBLE
            }
            val mActiveList: ArrayList<ArrayList<ChartDataBean>> = ArrayList()
            // The nameList field is cleared and refilled from each emission, one name per series
            // in reply order.
            nameList.clear()
            it.powerStatisticOutputs?.withIndex()?.forEach { (i, outputs) ->
                nameList.add(outputs.name ?: "")
                val chartList: ArrayList<ChartDataBean> = ArrayList()
                outputs.statisticOutputList?.forEach { sub ->
                    val bean = ChartDataBean()
                    bean.time = sub.time
                    bean.value = sub.value

                    bean.color =
                        if (lineType) ChartHelper.lineLegendColors[i % ChartHelper.lineLegendColors.size]
                        else ChartHelper.barLegendColors[i % ChartHelper.barLegendColors.size]
                    bean.note = outputs.name ?: ""
                    chartList.add(bean)
                }
                mActiveList.add(chartList)
            }

            // These values are always drawn as lines with three decimals; in bar mode lineChart is
            // null, so nothing is drawn.
            for (item in mActiveList) {
                formatChartValues(item, 3)
            }
            if (lineChart != null) {
                ChartHelper.setMultLineDataForMore(
                    mContext,
                    lineChart!!,
                    mActiveList,
                    ChartHelper.lineLegendColors,
                    it.unit ?: "")
            }
        })
    }


    /**
     * Holds the Sunday of the shown week as yyyy-MM-dd; it stays empty for the other date types.
     */
    var mWeekDate = ""//当前显示周
    //======================= 时间 =============================//
    // 前提开始、结束时间必须是 yyyy-MM-dd HH:mm:ss格式
    var mStartTime = ""
    var mEndTime = ""
    /**
     * Comma-separated series types. When built from defaults it ends with a comma, as "a,c,";
     * after a dialog pick it does not, as "a,c".
     */
    var mType = ""


    /**
     * 当前显示周的开始(isSunDay 为 true)或结束日期
     */
    private fun getWeekFirstDay(isSunDay: Boolean): String {
        // The FRANCE calendar starts weeks on Monday, so setting DAY_OF_WEEK to SUNDAY moves to
        // the Sunday that closes the Monday-to-Sunday week holding mWeekDate. A Sunday stays as it
        // is, and false adds six days, giving the Saturday after it.
        val calendar = Calendar.getInstance(Locale.FRANCE)
        val dateDate: Date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mWeekDate)
        calendar.time = Date(dateDate.time)
        calendar[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
        if (isSunDay) {
            return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        } else {
            calendar.add(Calendar.DATE, 6)
            return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        }
    }


    /**
     * Same rule as above for an explicit date; initView uses it before mWeekDate has been set.
     */
    private fun getWeekFirstDay(date: String, isSunDay: Boolean): String {
        val calendar = Calendar.getInstance(Locale.FRANCE)
        val dateDate: Date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)
        calendar.time = Date(dateDate.time)
        calendar[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
        if (isSunDay) {
            return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        } else {
            calendar.add(Calendar.DATE, 6)
            return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        }
    }

    /**
     * Series names from the last powerStatisticData emission, rebuilt there on each update.
     */
    var nameList = arrayListOf<String>()

    // 曲线选择
    var showCurveType = false

    /**
     * Lists the given types by name and preselects those present in mType. A confirmed pick
     * rewrites mType and requests new statistics; the barType flag selects the branch that also
     * saves the pick to the host activity.
     */
    private fun showCurveTypeDialog(curveTypes : List<CurveTypeBean>, barType:Boolean = false)
    {
        // 获取列表
        val nameList = ArrayList<String>()
        val indexList = ArrayList<Int>()
        // Splitting "a,c," gives "a", "c" and "", so the trailing comma adds an empty entry that
        // matches no real type.
        val typeName = mType.split(",")
        curveTypes.forEachIndexed { index, bean ->
            nameList.add("${bean.name}")
            if(typeName.contains(bean.type)){
                indexList.add(index)
            }
        }
        if(barType){
            SelectCurveTypeDialog.Builder(mContext)
                .setTitle("")
                .setList(nameList)
                .setMinSelect(1)
                .setWidth((ScreenUtils.getAppScreenWidth() / 2.0).toInt())
                .setSelect(indexList)
                .setListener(object : SelectCurveTypeDialog.OnListener<String> {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        data: HashMap<Int, String>
                    ) {
                        // 选中的类型
                        val typeList: List<CurveTypeBean>? = curveTypes
                        var typeString = ""
                        // Each selected key is an index into curveTypes, and the types are joined
                        // in the map's iteration order: keys 0 and 2 give "a,c," and then "a,c"
                        // once the trailing comma is cut.
                        for (index in data.entries){
                            typeString += typeList!![index.key].type.toString() + ","
                        }
                        if (typeString.endsWith(",")) {
                            typeString = typeString.substring(0, typeString.length - 1)
                        }
                        mType = typeString
                        if (mDateType == 1) {
                            // 周
                            mCurrentVM.getElectricityStatistics(
                                lifecycleOwner,
                                mContext,
                                mDeviceId,
                                mDateType,
                                mEndTime,
                                mType
                            )
                        } else {
                            // 其余类型
                            mCurrentVM.getElectricityStatistics(
                                lifecycleOwner,
                                mContext,
                                mDeviceId,
                                mDateType,
                                mEndTime,
                                mType
                            )
                        }

                        // The pick is saved only when the host is an ElectStatFullScreenActivity;
                        // any other host makes the as? cast null, and nothing is saved.
                        if (mDateType != 0) {
                            //保存类型数据
                            (attachActivity as? ElectStatFullScreenActivity)?.saveBarType(
                                typeString
                            )
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {}
                })
                .show()
        }else{
            SelectCurveTypeDialog.Builder(mContext)
                .setTitle("")
                .setList(nameList)
                .setMinSelect(1)
                .setWidth((ScreenUtils.getAppScreenWidth() / 2.0).toInt())
                .setSelect(indexList)
                .setListener(object : SelectCurveTypeDialog.OnListener<String> {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        data: HashMap<Int, String>
                    ) {
                        // 选中的类型
                        val typeList: List<CurveTypeBean>? = curveTypes
                        var typeString = ""
                        for (index in data.entries){
                            typeString += typeList!![index.key].type.toString() + ","
                        }
                        if (typeString.endsWith(",")) {
                            typeString = typeString.substring(0, typeString.length - 1)
                        }
                        mType = typeString
                        // The line branch sends the start time and the freshly joined types.
                        mCurrentVM.getElectricityStatistics(this@ElectStatFullFragment,mContext,mDeviceId,mDateType,mStartTime, typeString)
                    }

                    override fun onCancel(dialog: BaseDialog?) {}
                })
                .show()
        }
    }


    /**
     * Set when a bar-type tap has to wait for the electricity types to load.
     */
    var showBarType = false

    /**
     * Runs applyBarType inside lifecycleScope, so the work is tied to this fragment's lifecycle
     * and is cancelled when it is destroyed.
     */
    fun setBarType(barType: String){
        // 保存类型数据
        lifecycleScope.launch {
            applyBarType(barType)
        }
    }

    /**
     * A null list, or a page the pager has not attached yet (no view model), changes nothing.
     * Entries with an empty type or defaultShow != 1 are skipped, and mType ends with a comma,
     * e.g. "a,b,".
     */
    fun setBarTypeList(list: List<CurveTypeBean>?) {
        if(list != null && mCurrentVM != null){
            // Caching the list lets a later selection tap open the dialog at once instead of
            // loading again.
            mCurrentVM.barTypes.value = list

            var type: String? = ""
            for (bean in list) {
                if (!TextUtils.isEmpty(bean.type)) {
                    if(bean.defaultShow == 1)
                        type += bean.type.toString() + ","
                }
            }
            mType = type!!
            mCurrentVM.getElectricityStatistics(lifecycleOwner, mContext, mDeviceId, mDateType, mStartTime, mType)
        }
    }

    /**
     * 格式化标注的值显示
     */
    private fun formatChartValues(chartList : ArrayList<ChartDataBean>, num : Int){
        for (bean in chartList){
            // 保留 num 位小数
            bean.value = bean.value?.toDoubleOrNull()?.let { String.format(Locale.US, "%.${num}f", it) } ?: bean.value
        }
    }

    /**
     * Tracks the one loading dialog that this fragment shows.
     */
    var waitDialog: DialogPlus? = null
    private fun showWaitDialog(){
        // Any earlier dialog is closed first, so a second "startWaiting" does not leave one open
        // without a reference.
        waitDialog?.dismiss()
        val dialog = DialogPlus.newDialog(mContext)
            .setContentHolder(ViewHolder(R.layout.wait_dialog))
            .setContentBackgroundResource(R.drawable.shape_white_corner_16_trans)
            .setContentWidth(LinearLayout.LayoutParams.WRAP_CONTENT)
            .setContentHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
            .setGravity(Gravity.CENTER)
            .create()
        waitDialog = dialog
        dialog?.show()
    }
    private fun dismissWaitDialog(){
        // The dismissal runs 100 ms later on the UI thread and closes whichever dialog waitDialog
        // holds at that moment.
        ThreadUtils.runOnUiThreadDelayed({
            waitDialog?.dismiss()
        }, 100L)
    }

    override fun onDestroy() {
        // Closes the loading dialog on teardown; the close itself runs 100 ms after this call.
        dismissWaitDialog()
        super.onDestroy()
    }


    companion object{
        /**
         * The bundle keys "deviceId" and "dateType" must match the ones the lazy properties read.
         */
        fun newInstance(deviceId: Long, dateType : Int) : ElectStatFullFragment{
            val args = Bundle()
            val fragment = ElectStatFullFragment()
            args.putLong("deviceId", deviceId)
            args.putInt("dateType", dateType)

            fragment.arguments = args
            return fragment
        }
    }

}
