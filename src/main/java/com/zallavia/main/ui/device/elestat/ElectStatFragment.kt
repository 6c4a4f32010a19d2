/*
 * Shows a device's electricity statistics for one period type: day, week, month, year, or any
 * other code, which hides the date selector. newInstance stores the device id and type code as
 * arguments. initView works out the current period's text and start/end strings and adds one
 * chart. initData asks the view model for the series types, and initObserver turns the reply into
 * a statistics request. The "action" observer then fills the summary texts and the chart. The date
 * label, the picker dialogs and both arrows share tvDate, mWeekDate, mStartTime and mEndTime,
 * because the arrows parse the label's text back and each change issues a new request.
 */
package com.zallavia.main.ui.device.elestat

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.haibin.calendarview.CalendarUtil
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.ui.dialog.DateDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog
import com.zallavia.main.ui.device.elestatfull.ElectStatFullScreenActivity
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.calview.WeekSelectDialog
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.ui.station.listener.DateTypeListener
import com.zallavia.main.util.AppDialog
import com.zallavia.main.util.ClickUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * One instance serves a single type code for its whole life. The code fixes the chart kind in
 * initView, and every click handler branches on it again instead of keeping any other mode state.
 */
class ElectStatFragment : AppVmFragment<ElectStatVm>() {

    companion object {
        /**
         * The argument keys "deviceId" and "dateType" must match the keys read by mDeviceId and
         * mDateType below. The zoom button sends the same keys to the full-screen activity.
         */
        fun newInstance(deviceId: Long, dateType: Int): ElectStatFragment {
            val f = ElectStatFragment()
            val args = Bundle()
            args.putLong("deviceId", deviceId)
            args.putInt("dateType", dateType)
            f.arguments = args
            return f
        }
    }

    /**
     * With no arguments bundle the fragment falls back to code 0, which is day mode with its line
     * chart and power-curve request.
     */
    val mDateType: Int by lazy { arguments?.getInt("dateType") ?: 0 }
    val mDeviceId: Long by lazy { arguments?.getLong("deviceId") ?: 0L }
    /**
     * Each view field looks up its view once, on first access, and keeps the result. The first
     * access must come after mView is set, or a null is cached for good. Every use goes through
     * ?., so a missing view makes the statement a no-op.
     */
    val ivEmpty: AppCompatImageView? by lazy { mView?.findViewById(R.id.iv_chart_empty) }

    val clSelector: ConstraintLayout? by lazy { mView?.findViewById(R.id.cl_elect_stat_selector) }
    val ivLeft: AppCompatImageView? by lazy { mView?.findViewById(R.id.iv_elect_stat_selector_left) }
    val ivRight: AppCompatImageView? by lazy { mView?.findViewById(R.id.iv_elect_stat_selector_right) }
    val tvDate: AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_elect_stat_date_pick) }
    val tvChartUnit: AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_elect_stat_chart_unit) }

    val tvUseUnit: AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_elec_stat_use_unit) }
    val ivZoom: AppCompatImageView? by lazy { mView?.findViewById(R.id.iv_elect_stat_zoom) }

    val clGen: ConstraintLayout? by lazy { mView?.findViewById(R.id.cl_elec_stat_gen) }
    val tvGen: AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_elec_stat_gen_title) }
    val tvGenUnit: AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_elec_stat_gen_unit) }

    val clUse: ConstraintLayout? by lazy { mView?.findViewById(R.id.cl_elec_stat_use) }
    val tvUse: AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_elec_stat_use_title) }

    val clRevenue: ConstraintLayout? by lazy { mView?.findViewById(R.id.cl_elec_stat_revenue) }
    val tvRevenue: AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_elec_stat_revenue_title) }
    val tvRevenueUnit: AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_elec_stat_revenue_unit) }
    val tv_elec_stat_gen_sub_title: AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_elec_stat_gen_sub_title) }
    val tv_elec_stat_use_sub_title: AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_elec_stat_use_sub_title) }

    val llChartContent: LinearLayout? by lazy { mView?.findViewById(R.id.ll_chart_content) }
    /**
     * Only one of these two charts is created, chosen by lineType in initView. The other stays
     * null, so later uses check lineType first or go through ?..
     */
    var lineChart: LineChart? = null
    var barChart: BarChart? = null
    val vLine: View? by lazy { mView?.findViewById(R.id.v_line) }
    val ivPowerQuestion: AppCompatImageView? by lazy { mView?.findViewById(R.id.iv_power_question) }
    /**
     * True only for type code 0, the day view. That view draws a line chart and uses three
     * decimals; every other code draws a bar chart with two decimals.
     */
    var lineType = true

    /**
     * In week mode this holds the "yyyy-MM-dd" text of the Sunday that opens the shown week. The
     * arrows step from it and the week picker presets from it. Outside week mode it stays empty,
     * which the picker's three-part split check turns away.
     */
    var mWeekDate = ""
    /**
     * Both strings have the form "yyyy-MM-dd HH:mm:ss", start at 00:00:00 and end at 23:59:59.
     * They stay empty for type codes above 3.
     */
    var mStartTime = ""
    var mEndTime = ""
    /**
     * Comma-joined types whose defaultShow is 1, built by the curveTypes observer with each new
     * type put in front. For example, types 1 then 3 give "3,1,". The day requests send this
     * string.
     */
    var mDefaultCurve = ""

    /**
     * Same shape as mDefaultCurve, built by the barTypes observer. The week, month and year
     * requests send it.
     */
    var mDefaultBar = ""

    override fun getLayoutId(): Int = R.layout.fragment_elect_stat

    override fun initView() {
        // The value is set before the chart block below, which reads it to pick a LineChart or a
        // BarChart.
        lineType = mDateType == 0
        val calendar: Calendar = Calendar.getInstance()
        val y = calendar[Calendar.YEAR].toString()
        // Calendar.MONTH counts from 0, hence the +1. The value is padded to two digits below so
        // the text parses as "yyyy-MM-dd". For example, July gives "7", which becomes "07".
        var m = (calendar[Calendar.MONTH] + 1).toString()
        var d = calendar[Calendar.DAY_OF_MONTH].toString()
        if (m.length == 1) {
            m = "0$m"
        }
        if (d.length == 1) {
            d = "0$d"
        }
        if (mDateType == 0) {// 日
            ivPowerQuestion?.visibility = View.VISIBLE
            // The day label is "yyyy-MM-dd". The day arrows parse this exact pattern back, so the
            // label and the parse pattern must change together.
            val currTime = "$y-$m-$d"
            tvDate?.text = currTime
            mStartTime = "$currTime 00:00:00"
            mEndTime = "$currTime 23:59:59"
        } else if (mDateType == 1) {//周
            /**
             *使用java提供的Calender类
             */
            val currTime = "$y-$m-$d"
            // The default Calendar.getInstance() holds the current time. It is reset to the parsed
            // midnight date only when today is not a Sunday.
            val currDate = SimpleDateFormat("yyyy-MM-dd").parse(currTime)
            val cal = Calendar.getInstance()
            // getWeekFirstDay uses a Monday-first week and moves to its Sunday, the last day.
            // Shifting back 7 days makes it land on the Sunday that starts the current
            // Sunday-to-Saturday week. For a Wednesday: one week back is a Wednesday, whose
            // Monday-week ends on the Sunday three days before today. The end is that Sunday plus
            // 6, the coming Saturday. On a Sunday no shift is needed, since setting SUNDAY keeps
            // the same day.
            val w = cal[Calendar.DAY_OF_WEEK]
            if (w != Calendar.SUNDAY) {
                cal.time = currDate
                cal.add(Calendar.DATE, -7)
            }
            //对时间格式进行格式化
            val firstFormatted = SimpleDateFormat("yyyy-MM-dd").format(cal.time)
            //获取第一天时间
            val firstTime = getWeekFirstDay(firstFormatted, true)
            // Both ends are computed from the same date. The false flag makes getWeekFirstDay add
            // six days to the Sunday it finds.
            val endFormatted = SimpleDateFormat("yyyy-MM-dd").format(cal.time)
            val endTime = getWeekFirstDay(endFormatted, false)
            // The Sunday is stored so that the arrows and the week picker work from the week's
            // first day.
            mWeekDate = firstTime
            tvDate?.text = "$firstTime ~ $endTime"
            mStartTime = "$firstTime 00:00:00"
            mEndTime = "$endTime 23:59:59"
        } else if (mDateType == 2) {//月
            tvDate?.text = "$y-$m"

            mStartTime = "$y-$m-01 00:00:00"
            // The month's last day comes from the calendar library's day count. For example, a
            // leap-year February gives 29 and so an end of "-02-29 23:59:59". Month 12 is passed
            // as 12, since m is already 1-based.
            val monthDaysCount = CalendarUtil.getMonthDaysCount(y.toInt(), m.toInt())
            mEndTime = "$y-$m-$monthDaysCount 23:59:59"
        } else if (mDateType == 3) {//年
            // The year label holds only "yyyy", the pattern the year arrows parse.
            tvDate?.text = "$y"

            mStartTime = "$y-01-01 00:00:00"
            mEndTime = "$y-12-31 23:59:59"
        } else {
            // Any code other than 0 to 3 hides the whole selector and sends empty start and end
            // strings. Only this case can meet the seven-slot padding in the statistics observer,
            // which is keyed to code 4.
            mStartTime = ""
            mEndTime = ""
            tvDate?.visibility = View.INVISIBLE
            ivLeft?.visibility = View.INVISIBLE
            ivRight?.visibility = View.INVISIBLE
            vLine?.visibility = View.INVISIBLE
            clSelector?.visibility = View.GONE
        }

        // 图表内容
        if (lineType) {
            // The line chart gets a fixed height from dp_245 and full width. The 20 margins are
            // raw pixels, because LinearLayout.LayoutParams margins are pixel values.
            lineChart = LineChart(context)
            val mWidth = LinearLayout.LayoutParams.MATCH_PARENT
            val defaultHeight = context?.resources?.getDimension(R.dimen.dp_245)!!
            val mHeight = defaultHeight.toInt()
            val lp = LinearLayout.LayoutParams(mWidth, mHeight)
            lp.marginStart = 20
            lp.marginEnd = 20
            lineChart?.layoutParams = lp
            llChartContent?.addView(lineChart)
        } else {
            // The bar chart fills its parent but has the same dp_245 value as a minimum height, so
            // it never collapses below the line chart's size.
            barChart = BarChart(context)
            val mWidth = LinearLayout.LayoutParams.MATCH_PARENT
            val mHeight = LinearLayout.LayoutParams.MATCH_PARENT
            val lp = LinearLayout.LayoutParams(mWidth, mHeight)
            lp.marginStart = 20
            lp.marginEnd = 20
            barChart?.layoutParams = lp
            barChart?.let {
                val defaultHeight = context?.resources?.getDimension(R.dimen.dp_245)!!
                it.minimumHeight = defaultHeight.toInt()
            }
            llChartContent?.addView(barChart)
        }
        // ChartHelper applies the default look once here. The statistics observer later only hands
        // it data, reusing this configured chart.
        if (lineType) {
            // 设置默认图表配置
            ChartHelper.loadLineChart(mContext, lineChart!!, getString(R.string.电站_发电功率))
        } else {
            // 设置默认图表配置
            ChartHelper.loadBarChart(mContext, barChart!!, getString(R.string.发电统计_电量统计_发电量))
        }
        // 交互监听
        initListener()
    }

    /**
     * Day mode asks for power types, and every other mode asks for electricity types. The view
     * model call is told to show its loading dialog and uses its v2 path.
     */
    override fun initData() {
        // 获取曲线
        if (mDateType == 0) {
            mCurrentVM.listPowerType(this, mContext, mDeviceId.toString(), showDialog = true, isV2 = true)
        } else {
            mCurrentVM.listElectricityType(this, mContext, mDeviceId.toString(), showDialog = true, isV2 = true)
        }
        // Observers are set up after the type request. The statistics request itself is only made
        // from inside the observers, so nothing loads until a type list reply arrives.
        initObserver()

    }

    private fun initListener() {
        // The question icon is made visible only in day mode, in initView. The debounced tap shows
        // a scrolling notice with the power-curve explanation, which closes on confirm.
        ClickUtils.applySingleDebouncing(ivPowerQuestion) {
            AppDialog.showNoticeDialog(mContext, getString(R.string.功率曲线_名词解释), object : ScrollMessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
        }
        // Tapping the date label opens a picker that fits the mode. Each confirmed choice rewrites
        // the label and the range strings, then requests statistics again. Type codes above 3
        // match no branch here.
        ClickUtils.applySingleDebouncing(tvDate) {
            if (mDateType == 0) {
                // 日
                DateDialog.Builder(requireContext())
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate(tvDate?.getText().toString())
                    .setListener(object : DateDialog.OnListener {
                        // selectDate keeps the current time of day and only changes year, month
                        // and day. The limit is now plus one day, so the latest day that passes is
                        // tomorrow. A later pick shows a toast and returns before dismiss, so the
                        // dialog stays open.
                        override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                            val selectDate = Calendar.getInstance()
                            selectDate.set(Calendar.YEAR, year)
                            selectDate.set(Calendar.MONTH, month - 1)
                            selectDate.set(Calendar.DAY_OF_MONTH, day)
                            val currDate = Calendar.getInstance()
                            currDate.add(Calendar.DAY_OF_MONTH, 1)
                            if (selectDate.timeInMillis > currDate.timeInMillis) {
                                ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                                return
                            }
                            // The label is rewritten in "yyyy-MM-dd" because the day arrows parse
                            // that pattern. Month and day arrive 1-based and are padded by hand
                            // below, for the range strings.
                            tvDate?.setText(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selectDate.time))
                            val strMonth: String = if (month < 10) {
                                "0$month"
                            } else {
                                month.toString()
                            }
                            val strDay: String = if (day < 10) {
                                "0$day"
                            } else {
                                day.toString()
                            }
                            mStartTime = "$year-$strMonth-$strDay 00:00:00"
                            mEndTime = "$year-$strMonth-$strDay 23:59:59"
                            // Day requests send mStartTime together with mDefaultCurve.
                            mCurrentVM.getElectricityStatistics(
                                lifecycleOwner,
                                mContext,
                                mDeviceId,
                                mDateType,
                                mStartTime,
                                mDefaultCurve
                            )
                            dialog?.dismiss()
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    })
                    .show()
            } else if (mDateType == 1) {
                // mWeekDate must be "yyyy-MM-dd". Anything that does not split into exactly three
                // parts, such as the empty string outside week mode, leaves the tap doing nothing.
                // A three-part value with non-numbers would still fail at toInt.
                val weeks = mWeekDate.split("-")
                if (weeks.size != 3) {
                    return@applySingleDebouncing
                }
                val year = weeks[0].toInt()
                val month = weeks[1].toInt()
                val day = weeks[2].toInt()
                val strMonth: String = if (month < 10) {
                    "0$month"
                } else {
                    month.toString()
                }
                val strDay: String = if (day < 10) {
                    "0$day"
                } else {
                    day.toString()
                }
                // The parts are padded again to form the date that presets the week dialog. For
                // example, "2","5" give "02","05".
                val currTime = "$year-$strMonth-$strDay"
                WeekSelectDialog.Builder(requireContext())
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setSelectDate(currTime)
                    .setListener(object : WeekSelectDialog.OnListener {
                        // The dialog passes the chosen day and the week's first and last days as
                        // text. Those two are used as they arrive for the label and the range
                        // strings.
                        override fun onConfirm(
                            dialog: BaseDialog?,
                            selectDate: String,
                            startDate: String,
                            endDate: String
                        ) {
                            // The week's first day (its Sunday) is kept, the day the arrow
                            // buttons step from.
                            mWeekDate = startDate
                            // Unlike the day, month and year branches, week requests send mEndTime
                            // rather than mStartTime, here and in both week arrows.
                            mStartTime = "$startDate 00:00:00"
                            mEndTime = "$endDate 23:59:59"
                            tvDate?.text = "$startDate ~ $endDate"
                            // 修改时间后，直接获取当前时间条件下的最新发电统计
                            mCurrentVM.getElectricityStatistics(
                                lifecycleOwner,
                                mContext,
                                mDeviceId,
                                mDateType,
                                mEndTime,
                                mDefaultBar
                            )
                        }
                    })
                    .show()
            } else if (mDateType == 2) {
                // The month label holds only "yyyy-MM", so "-01" is added to give the dialog a
                // full date to preset.
                DateDialog.Builder(requireContext())
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate("${tvDate?.getText().toString()}-01")
                    .setIgnoreDay()
                    .setListener(object : DateDialog.OnListener {
                        override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                            val selectDate = Calendar.getInstance()
                            selectDate.set(Calendar.YEAR, year)
                            selectDate.set(Calendar.MONTH, month - 1)
                            selectDate.set(Calendar.DAY_OF_MONTH, day)
                            val currDate = Calendar.getInstance()
                            // The limit is now plus one month, compared with the picked month at
                            // today's day and time. So next month is the latest month that passes.
                            currDate.add(Calendar.MONTH, 1)
                            if (selectDate.timeInMillis > currDate.timeInMillis) {
                                ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                                return
                            }
                            tvDate?.setText(SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(selectDate.time))
                            val strMonth: String = if (month < 10) {
                                "0$month"
                            } else {
                                month.toString()
                            }
                            mStartTime = "$year-$strMonth-01 00:00:00"
                            // Here year and month come straight from the dialog, already 1-based,
                            // so they go to the day-count call without change.
                            val monthDaysCount = CalendarUtil.getMonthDaysCount(year, month)
                            mEndTime = "$year-$strMonth-$monthDaysCount 23:59:59"
                            mCurrentVM.getElectricityStatistics(
                                lifecycleOwner,
                                mContext,
                                mDeviceId,
                                mDateType,
                                mStartTime,
                                mDefaultBar
                            )
                            dialog?.dismiss()
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    })
                    .show()
            } else if (mDateType == 3) {
                // The year wheel stops at next year. The check below, now plus one year, matches
                // that bound.
                val maxYear = Calendar.getInstance()[Calendar.YEAR] + 1
                DateDialog.Builder(requireContext(), endYear = maxYear)
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate("${tvDate?.getText().toString()}-01-01")
                    .setIgnoreDay()
                    .setIgnoreMonth()
                    .setListener(object : DateDialog.OnListener {
                        override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                            val selectDate = Calendar.getInstance()
                            selectDate.set(Calendar.YEAR, year)
                            selectDate.set(Calendar.MONTH, month - 1)
                            selectDate.set(Calendar.DAY_OF_MONTH, day)
                            val currDate = Calendar.getInstance()
                            currDate.add(Calendar.YEAR, 1)
                            if (selectDate.timeInMillis > currDate.timeInMillis) {
                                ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                                return
                            }
                            tvDate?.setText(SimpleDateFormat("yyyy", Locale.getDefault()).format(selectDate.time))
                            mStartTime = "$year-01-01 00:00:00"
                            mEndTime = "$year-12-31 23:59:59"
                            mCurrentVM.getElectricityStatistics(
                                lifecycleOwner,
                                mContext,
                                mDeviceId,
                                mDateType,
                                mStartTime,
                                mDefaultBar
                            )
                            dialog?.dismiss()
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    })
                    .show()
            }

        }
        // The left arrow steps back one period from what is shown. It refuses anything before
        // 2000-01-01 with an out-of-range toast. Day, month and year parse tvDate's text, and week
        // works from mWeekDate.
        ClickUtils.applySingleDebouncing(ivLeft) {
            if (mDateType == 0) {
                // 日统计
                val selectDate = Calendar.getInstance()
                val currTime = tvDate?.text.toString()
                // parse expects the label in exactly "yyyy-MM-dd". The label is only written in
                // that pattern in day mode.
                val currDate: Date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(currTime)
                selectDate.time = currDate
                selectDate.add(Calendar.DAY_OF_MONTH, -1)

                val selectTime = Calendar.getInstance()
                // The shared lower bound. Stepping back from 2000-01-01 gives the last day of
                // 1999, which is earlier, so the step is refused.
                val selectTimeStr = "2000-01-01"
                val selectDate2: Date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(selectTimeStr)
                selectTime.time = selectDate2
                if (selectDate.timeInMillis < selectTime.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                    return@applySingleDebouncing
                }
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val date = dateFormat.format(selectDate.time)
                tvDate?.text = date
                mStartTime = "$date 00:00:00"
                mEndTime = "$date 23:59:59"
                mCurrentVM.getElectricityStatistics(
                    lifecycleOwner,
                    mContext,
                    mDeviceId,
                    mDateType,
                    mStartTime,
                    mDefaultCurve
                )
            } else if (mDateType == 1) {
                // 周统计
                val selectDate = Calendar.getInstance()
                // mWeekDate is the week's Sunday at midnight. Minus 7 days gives the Sunday that
                // opens the previous week.
                selectDate.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mWeekDate)
                selectDate.add(Calendar.DAY_OF_MONTH, -7)

                val selectTime = Calendar.getInstance()
                val selectTimeStr = "2000-01-01"
                val selectDate2: Date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(selectTimeStr)
                selectTime.time = selectDate2
                if (selectDate.timeInMillis < selectTime.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                    return@applySingleDebouncing
                }
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                mWeekDate = dateFormat.format(selectDate.time)
                // For a Sunday input, the Monday-first calendar in getWeekFirstDay keeps the same
                // day. The end adds 6 days, so the range is that Sunday to the next Saturday.
                val firstTime = getWeekFirstDay(true)
                val endTime = getWeekFirstDay(false)
                tvDate?.text = "$firstTime ~ $endTime"
                mStartTime = "$firstTime 00:00:00"
                mEndTime = "$endTime 23:59:59"
                mCurrentVM.getElectricityStatistics(
                    lifecycleOwner,
                    mContext,
                    mDeviceId,
                    mDateType,
                    mEndTime,
                    mDefaultBar
                )

            } else if (mDateType == 2) {
                // 月统计
                val selectDate = Calendar.getInstance()
                val currTime = tvDate?.text.toString()
                // Parsing "yyyy-MM" gives the first of that month at midnight. Stepping one month
                // back from there never overflows a short month.
                val currDate: Date = SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse(currTime)
                selectDate.time = currDate
                selectDate.add(Calendar.MONTH, -1)

                val selectTime = Calendar.getInstance()
                val selectTimeStr = "2000-01-01"
                val selectDate2: Date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(selectTimeStr)
                selectTime.time = selectDate2
                if (selectDate.timeInMillis < selectTime.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                    return@applySingleDebouncing
                }
                val dateFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                val date = dateFormat.format(selectDate.time)
                tvDate?.text = date
                mStartTime = "$date-01 00:00:00"
                // Calendar.MONTH is 0-based, hence the +1 before asking for the day count of the
                // month just reached.
                val monthDaysCount =
                    CalendarUtil.getMonthDaysCount(selectDate[Calendar.YEAR], selectDate[Calendar.MONTH] + 1)
                mEndTime = "$date-$monthDaysCount 23:59:59"
                mCurrentVM.getElectricityStatistics(
                    lifecycleOwner,
                    mContext,
                    mDeviceId,
                    mDateType,
                    mStartTime,
                    mDefaultBar
                )
            } else if (mDateType == 3) {
                // 年统计
                val selectDate = Calendar.getInstance()
                val currTime = tvDate?.text.toString()
                // Parsing "yyyy" gives 1 January of that year at midnight, the point the year step
                // and the 2000-01-01 bound compare.
                val currDate: Date = SimpleDateFormat("yyyy", Locale.getDefault()).parse(currTime)
                selectDate.time = currDate
                selectDate.add(Calendar.YEAR, -1)

                val selectTime = Calendar.getInstance()
                val selectTimeStr = "2000-01-01"
                val selectDate2: Date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(selectTimeStr)
                selectTime.time = selectDate2
                if (selectDate.timeInMillis < selectTime.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                    return@applySingleDebouncing
                }
                val dateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
                val date = dateFormat.format(selectDate.time)
                tvDate?.text = date
                mStartTime = "$date-01-01 00:00:00"
                mEndTime = "$date-12-31 23:59:59"
                mCurrentVM.getElectricityStatistics(
                    lifecycleOwner,
                    mContext,
                    mDeviceId,
                    mDateType,
                    mStartTime,
                    mDefaultBar
                )
            }
        }

        // The right arrow steps forward one period, each mode with its own upper limit. Day allows
        // up to tomorrow, week up to a week whose Sunday has begun, and month and year up to the
        // next month or year.
        ClickUtils.applySingleDebouncing(ivRight) {
            if (mDateType == 0) {
                // 日统计
                val selectDate = Calendar.getInstance()
                val currTime = tvDate?.text.toString()
                val currDate: Date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(currTime)
                selectDate.time = currDate
                selectDate.add(Calendar.DAY_OF_MONTH, 1)

                // The shown date is at midnight, while the limit is now plus 24 hours. From today,
                // tomorrow's midnight stays below the limit and is allowed. From tomorrow, the
                // next midnight is past it and is refused.
                val selectTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000
                if (selectDate.timeInMillis > selectTime) {
                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                    return@applySingleDebouncing
                }
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val date = dateFormat.format(selectDate.time)
                tvDate?.text = date
                mStartTime = "$date 00:00:00"
                mEndTime = "$date 23:59:59"
                mCurrentVM.getElectricityStatistics(
                    lifecycleOwner,
                    mContext,
                    mDeviceId,
                    mDateType,
                    mStartTime,
                    mDefaultCurve
                )
            } else if (mDateType == 1) {
                // 周统计
                val selectDate = Calendar.getInstance()
                selectDate.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mWeekDate)
                selectDate.add(Calendar.DAY_OF_MONTH, 7)
                // The next week's Sunday at midnight must not be in the future, so the step works
                // only once that week has started.
                if (selectDate.timeInMillis > System.currentTimeMillis()) {
                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                    return@applySingleDebouncing
                }
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                mWeekDate = dateFormat.format(selectDate.time)
                val firstTime = getWeekFirstDay(true)
                val endTime = getWeekFirstDay(false)
                tvDate?.text = "$firstTime ~ $endTime"
                mStartTime = "$firstTime 00:00:00"
                mEndTime = "$endTime 23:59:59"
                mCurrentVM.getElectricityStatistics(
                    lifecycleOwner,
                    mContext,
                    mDeviceId,
                    mDateType,
                    mEndTime,
                    mDefaultBar
                )
            } else if (mDateType == 2) {
                // 月统计
                val selectDate = Calendar.getInstance()
                val currTime = tvDate?.text.toString()
                val currDate: Date = SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse(currTime)
                selectDate.time = currDate
                selectDate.add(Calendar.MONTH, 1)
                val dateFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                val date = dateFormat.format(selectDate.time)

                val selectTime = Calendar.getInstance()
                // Formatting now as "yyyy-MM" and parsing it back gives the first of the current
                // month at midnight. Plus one month is the first of next month, so next month is
                // the last one reachable.
                val selectDate2: Date =
                    SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse(dateFormat.format(System.currentTimeMillis()))
                selectTime.time = selectDate2
                selectTime.add(Calendar.MONTH, 1)
                if (selectDate.timeInMillis > selectTime.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                    return@applySingleDebouncing
                }

                tvDate?.text = date
                mStartTime = "$date-01 00:00:00"
                val monthDaysCount =
                    CalendarUtil.getMonthDaysCount(selectDate[Calendar.YEAR], selectDate[Calendar.MONTH] + 1)
                mEndTime = "$date-$monthDaysCount 23:59:59"
                mCurrentVM.getElectricityStatistics(
                    lifecycleOwner,
                    mContext,
                    mDeviceId,
                    mDateType,
                    mStartTime,
                    mDefaultBar
                )
            } else if (mDateType == 3) {
                // 年统计
                val selectDate = Calendar.getInstance()
                val currTime = tvDate?.text.toString()
                val currDate: Date = SimpleDateFormat("yyyy", Locale.getDefault()).parse(currTime)
                selectDate.time = currDate
                selectDate.add(Calendar.YEAR, 1)
                val dateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
                val date = dateFormat.format(selectDate.time)

                val selectTime = Calendar.getInstance()
                // The same round trip through "yyyy" gives 1 January of this year. Plus one year
                // makes next year the last one reachable.
                val selectDate2: Date =
                    SimpleDateFormat("yyyy", Locale.getDefault()).parse(dateFormat.format(System.currentTimeMillis()))
                selectTime.time = selectDate2
                selectTime.add(Calendar.YEAR, 1)
                if (selectDate.timeInMillis > selectTime.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                    return@applySingleDebouncing
                }

                tvDate?.text = date
                mStartTime = "$date-01-01 00:00:00"
                mEndTime = "$date-12-31 23:59:59"
                mCurrentVM.getElectricityStatistics(
                    lifecycleOwner,
                    mContext,
                    mDeviceId,
                    mDateType,
                    mStartTime,
                    mDefaultBar
                )
            }
        }

        // Opens the full-screen statistics activity for the same device and type code, using the
        // keys newInstance stores.
        ClickUtil.applySingleDebouncing(ivZoom) {
            startActivityForResult(Intent(mContext, ElectStatFullScreenActivity::class.java).apply {
                putExtra("deviceId", mDeviceId)
                putExtra("dateType", mDateType)
            }, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {

                }
            })
        }
    }

    private fun initObserver() {
        // Each type flagged defaultShow == 1 is put in front of the string. After the list is
        // read, the first statistics load is requested, even when the list is null.
        mCurrentVM.curveTypes.observe(this) {
            if (it != null) {
                it.forEach { bean ->
                    if (bean.defaultShow == 1) {
                        mDefaultCurve = "${bean.type},$mDefaultCurve"
                    }
                }
            }
            // The first load sends mEndTime, set by initView for the current period.
            mCurrentVM.getElectricityStatistics(
                lifecycleOwner,
                mContext,
                mDeviceId,
                mDateType,
                mEndTime,
                mDefaultCurve
            )
        }
        // Same build as the curve types, but into mDefaultBar, followed by its own first load.
        mCurrentVM.barTypes.observe(this) {
            if (it != null) {
                it.forEach { bean ->
                    if (bean.defaultShow == 1) {
                        mDefaultBar = "${bean.type},$mDefaultBar"
                    }
                }
            }
            mCurrentVM.getElectricityStatistics(
                lifecycleOwner,
                mContext,
                mDeviceId,
                mDateType,
                mEndTime,
                mDefaultBar
            )
        }
        // The view model reports progress and results through named actions. The two waiting
        // actions show and hide the fragment's loading dialog.
        mCurrentVM.action.observe(this) {
            when (it.action) {
                "startWaiting" -> {
                    showDialog()
                }
                "stopWaiting" -> {
                    hideDialog()
                }
                "ACTION_GET_ELECTRICITY_STATISTICS" -> {
                    // For this action msg is expected to be an ElectStatBean. The unchecked cast
                    // throws if it is not.
                    val bean = it.msg as ElectStatBean
                    // 发电量
                    if (bean.elecStatic != null) {
                        // A null field leaves the text from the previous response on screen. Only
                        // revenue hides its block when it is absent.
                        tvGen?.text = "${bean.elecStatic}"
                        if (bean.elecStaticUnit != null) tvGenUnit?.text = "${bean.elecStaticUnit}"
                    }
                    // 用电量
                    if (bean.consume != null) {
                        tvUse?.text = "${bean.consume}"
                        if (bean.consumeUnit != null) tvUseUnit?.text = "${bean.consumeUnit}"

                    }
                    // 收益
                    if (bean.revenue != null) {
                        clRevenue?.visibility = View.VISIBLE
                        tvRevenue?.text = "${bean.revenue}"
                        if (bean.revenueUnit != null) tvRevenueUnit?.text = "${bean.revenueUnit}"
                    } else {
                        clRevenue?.visibility = View.GONE
                    }
                    // 图表 - 单位
                    val listUnit = bean.listUnit
                    // A null or empty unit gives the label " : ". The same unit string is passed
                    // to ChartHelper for the axis.
                    val chartUnit = if (listUnit == null || listUnit.isEmpty()) {
                        ""
                    } else {
                        listUnit
                    }
                    tvChartUnit?.text = " : $chartUnit"

                    // 图表 - 多数据线
                    // 1.加载数据
                    if (bean.elecList != null) { // 图表 - 横轴数据
                        val xDatas = bean.elecList!!.x_data
                        val yList = bean.elecList!!.y_data
                        // Both axes must be present and non-empty. Otherwise control falls through
                        // to the empty-image lines after this block.
                        if (xDatas != null && yList != null && xDatas.isNotEmpty() && yList.isNotEmpty()) {
                            llChartContent?.visibility = View.VISIBLE
                            ivEmpty?.visibility = View.GONE

                            val chartLists: ArrayList<ArrayList<ChartDataBean>> = arrayListOf()
                            //  2.1 设置图表数据
                            yList.forEachIndexed { index, dataBean ->
                                val entries: ArrayList<ChartDataBean> = arrayListOf()
                                val yDataList = dataBean.ydata
                                // A series whose y list is null or has a different length from the
                                // x labels gets no points. Its empty list is still added, so later
                                // series keep their colour index.
                                if (yDataList != null && yDataList.size == xDatas.size) {
                                    xDatas.forEachIndexed { i: Int, info: String ->
                                        val chartBean = ChartDataBean()
                                        chartBean.time = info
                                        // Colours cycle by series index. For example, with a
                                        // palette of five colours, the sixth series (index 5)
                                        // reuses the first colour.
                                        val mColor = if (lineType) {
                                            ChartHelper.lineLegendColors[index % ChartHelper.lineLegendColors.size].toInt()
                                        } else {
                                            ChartHelper.barLegendColors[index % ChartHelper.barLegendColors.size].toInt()
                                        }
                                        chartBean.color = mColor
                                        // A null point becomes "" and keeps its x slot.
                                        // formatChartValues leaves it unchanged, since "" does not
                                        // parse as a number.
                                        val value = yDataList[i] ?: ""
                                        chartBean.value = value
                                        val note = dataBean.name ?: ""
                                        chartBean.note = note
                                        entries.add(chartBean)
                                    }
                                }
                                // For code 4 a short series is padded to seven slots with blank
                                // entries, split around the data. For example, 4 entries give num
                                // 3, so 1 blank goes before and 2 after.
                                if (entries.size < 7 && mDateType == 4) {
                                    val num = 7 - entries.size
                                    val firstCount = num / 2
                                    val lastCount = if (num % 2 == 0) {
                                        firstCount
                                    } else {
                                        firstCount + 1
                                    }
                                    for (i in 0 until firstCount) {
                                        val chartBean = ChartDataBean()
                                        chartBean.time = ""
                                        chartBean.value = ""
                                        entries.add(0, chartBean)
                                    }
                                    for (i in 0 until lastCount) {
                                        val chartBean = ChartDataBean()
                                        chartBean.time = ""
                                        chartBean.value = ""
                                        entries.add(chartBean)
                                    }
                                }
                                chartLists.add(entries)
                            }

                            // 2.2 刷新图表
                            if (mDateType == 0) {
                                // 曲线
                                chartLists.forEach { chartData ->
                                    formatChartValues(chartData, 3)
                                }
                                // Day values were rounded to three decimals just above. The helper
                                // receives the full series list and the line palette, with the
                                // legend shown.
                                lineChart?.let {
                                    ChartHelper.setMultLineDataForMore(
                                        mContext,
                                        it,
                                        chartLists,
                                        ChartHelper.lineLegendColors,
                                        chartUnit,
                                        showLegend = true
                                    )
                                }
                            } else {
                                // 条状图
                                chartLists.forEach { chartData ->
                                    formatChartValues(chartData, 2)
                                }
                                // Bar values were rounded to two decimals. The bar helper receives
                                // no context, unlike the line helper.
                                barChart?.let {
                                    ChartHelper.setMultBarChartForMore(
                                        it,
                                        chartLists,
                                        ChartHelper.barLegendColors,
                                        chartUnit,
                                        showLegend = true
                                    )
                                }
                            }
                            // Leaves the observer after drawing, so the empty-state lines below
                            // run only when there was nothing to plot.
                            return@observe
                        }
                    }
                    ivEmpty?.visibility = View.VISIBLE
                    llChartContent?.visibility = View.GONE
                }
                "ACTION_GET_ELECTRICITY_STATISTICS_FAIL" -> {
                    // A failed request hides the chart area but keeps the summary texts from the
                    // last success.
                    llChartContent?.visibility = View.GONE
                    ivEmpty?.visibility = View.VISIBLE
                }

            }
        }
    }

    /**
     * 获取 mWeekDate 所在周的起始日期（isSunDay 为 false 时返回结束日期）
     */
    private fun getWeekFirstDay(isSunDay: Boolean): String {
        // A French-locale calendar has Monday as the first day of the week. Setting DAY_OF_WEEK to
        // SUNDAY therefore moves forward to the Sunday that ends the Monday-to-Sunday week holding
        // the date. For a Wednesday that is four days later, and a Sunday stays where it is.
        val cal = Calendar.getInstance(Locale.FRANCE)
        cal.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mWeekDate) as Date
        cal[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
        return if (isSunDay) {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
        } else {
            // Six days after that Sunday is the Saturday that closes the Sunday-to-Saturday range.
            cal.add(Calendar.DAY_OF_MONTH, 6)
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
        }
    }

    /**
     * 获取指定日期所在周的起始日期（isSunDay 为 false 时返回结束日期）
     */
    private fun getWeekFirstDay(time: String, isSunDay: Boolean): String {
        // Same calculation as the overload above, but on a date passed in. initView needs it
        // because mWeekDate is only set after these calls return.
        val cal = Calendar.getInstance(Locale.FRANCE)
        cal.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(time) as Date
        cal[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
        return if (isSunDay) {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
        } else {
            cal.add(Calendar.DAY_OF_MONTH, 6)
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
        }
    }

    private var dateTypeListener: DateTypeListener? = null
    fun setListener(listener: DateTypeListener?) {
        this.dateTypeListener = listener
    }

    /**
     * Rounds each numeric value string in place to num decimals. For example, "12.3456" with num 3
     * becomes "12.346". Null, empty or non-numeric values are left as they are.
     */
    private fun formatChartValues(chartList: ArrayList<ChartDataBean>, num: Int) {
        chartList.forEach {
            var chartVal = it.value
            if (chartVal != null) {
                val doubleVal = chartVal.toDoubleOrNull()
                if (doubleVal != null) {
                    // Locale.US keeps a dot as the decimal separator whatever the device language
                    // is.
                    chartVal = String.format(Locale.US, "%.${num}f", doubleVal)
                }
            }
            it.value = chartVal
        }
    }
}
