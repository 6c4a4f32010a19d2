/*
 * Shows one station statistics chart for a single period type (day, week, month, year, or the
 * cumulative type 4), lets the user choose or step that period, and asks the view model for data
 * covering it. newInstance packs the station id, station type and period type into arguments.
 * initView derives the starting window from today and builds either a line chart (day) or a bar
 * chart (all other types). initData sends the first request and registers the observer that draws
 * each result. The window lives in mStartTime, mEndTime and mWeekDate: each accepted dialog or
 * arrow change rewrites them, requests new data and stores them with StationTimeUtil under the
 * period type, and onActivityResume reads that store back and reloads when it differs.
 */
package com.zallavia.main.ui.station.microgrip

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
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
import com.zallavia.main.ui.station.StationChartDataBean
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.calview.WeekSelectDialog
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.ui.station.listener.DateTypeListener
import com.zallavia.main.ui.station.stationfullscreen.StationFullScreenForMicroActivity
import com.zallavia.main.ui.station.stationfullscreen.util.stationtime.StationTimeBean
import com.zallavia.main.ui.station.stationfullscreen.util.stationtime.StationTimeUtil
import com.zallavia.main.util.AppDialog
import com.zallavia.main.util.ClickUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 *Description :微网统计中的时间选择插件
 */
class MicroGridDateFragment : AppVmFragment<MicroGridStationVm>() {

    //电站统计日期 0 日，1 周，2 月，3 年，4累计
    val mDateType: Int by lazy { arguments!!.getInt("dateType") }
    /**
     * Read on first access from the arguments written by newInstance; the !! makes a fragment
     * created without arguments throw here, while stationType below falls back to 0.
     */
    val stationId: Long by lazy { arguments!!.getLong("stationId") }
    val stationType: Int by lazy { arguments?.getInt("type") ?: 0 }

    /**
     * True only for the day type (set after the period branches in initView); it decides which
     * chart is created and which one the observer shows, hides and fills.
     */
    var lineType = true
    /**
     * Only one of lineChart and barChart is created in initView and added to ll_chart; the other
     * stays null.
     */
    var lineChart: LineChart? = null
    var barChart: BarChart? = null

    /**
     * Each view below is looked up in mView on first access and cached, a null result included, so
     * the first access must come after mView holds the inflated layout; every use goes through ?.
     * and tolerates a missing view.
     */
    val clChartSelector: ConstraintLayout? by lazy {
        mView?.findViewById(R.id.cl_station_detail_chart_selector)
    }
    val ivDateLeft: AppCompatImageView? by lazy {
        mView?.findViewById(R.id.iv_station_detail_chart_selector_left)
    }
    val ivDateRight: AppCompatImageView? by lazy {
        mView?.findViewById(R.id.iv_station_detail_chart_selector_right)
    }
    val tvDate: AppCompatTextView? by lazy {
        mView?.findViewById(R.id.tv_station_detail_chart)
    }
    val tvChartUnit: AppCompatTextView? by lazy {
        mView?.findViewById<AppCompatTextView>(R.id.tv_chart_unit)
    }

    val ivChartEmpty: AppCompatImageView? by lazy {
        mView?.findViewById(R.id.iv_chart_empty)
    }
    val v_mark_view: View? by lazy {
        mView?.findViewById(R.id.v_mark_view)
    }
    val tv_chart_note: AppCompatTextView? by lazy {
        mView?.findViewById(R.id.tv_chart_note)
    }
    val ivChartFull: AppCompatImageView? by lazy {
        mView?.findViewById(R.id.iv_chart_full)
    }
    val ll_chart: LinearLayout? by lazy {
        mView?.findViewById(R.id.ll_chart)
    }
    val ivPowerQuestion: AppCompatImageView? by lazy {
        mView?.findViewById(R.id.iv_power_question)
    }


    private var dateTypeListener: DateTypeListener? = null

    /**
     * Start of the shown week as yyyy-MM-dd. It is a Sunday when set by initView or the week
     * arrows, which step from it by 7 days. Only the week type sets it in this class's own steps.
     */
    var mWeekDate: String = ""
    /**
     * Current query window as yyyy-MM-dd HH:mm:ss strings, from 00:00:00 of the first day to
     * 23:59:59 of the last. Both are empty for the cumulative type, and the same pair is sent to
     * getStationStatistics and stored by refreshStationTime.
     */
    var mStartTime: String = ""
    var mEndTime: String = ""

    companion object {
        /**
         * Builds the fragment with the three argument keys read lazily above: stationId, type
         * (read as stationType) and dateType.
         */
        fun newInstance(
            stationId: Long, type: Int, dateType: Int
        ): MicroGridDateFragment {
            val fragment = MicroGridDateFragment()
            val bundle = Bundle()
            bundle.putLong("stationId", stationId)
            bundle.putInt("type", type)
            bundle.putInt("dateType", dateType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_microgrip_date
    }

    /**
     * Derives the initial window from today's date per period type, then creates and configures
     * the chart. initData's first request uses the mStartTime and mEndTime set here, so they must
     * be filled first.
     */
    override fun initView() {

        tvChartUnit?.text = getString(R.string.图表_单位) + " : " +"kW"
        val c = Calendar.getInstance()
        var year = c[Calendar.YEAR].toString()
        var month = (c[Calendar.MONTH] + 1).toString()
        var date = c[Calendar.DATE].toString()

        // Pads month and day to two digits, e.g. 5 becomes 05, so the text matches the yyyy-MM-dd
        // form that the arrows parse later.
        if (month.length == 1) {
            month = "0$month"
        }
        if (date.length == 1) {
            date = "0$date"
        }

        // Day: the window is today from 00:00:00 to 23:59:59, and ivPowerQuestion is made visible
        // only for this type.
        if (mDateType == 0) {
            ivPowerQuestion?.visibility=View.VISIBLE
            tvDate?.text = "$year-$month-$date"
            mStartTime = "$year-$month-$date 00:00:00"
            mEndTime = "$year-$month-$date 23:59:59"

        } else if (mDateType == 1) {
            val nowDate = "$year-$month-$date"
            val sDate = SimpleDateFormat("yyyy-MM-dd").parse(nowDate)
            // Week: calendar starts at the current moment. If today is not Sunday (DAY_OF_WEEK 1),
            // it moves to today's midnight minus 7 days. Example on a Wednesday: last Wednesday
            // lies in the Monday-based week ending on the Sunday just passed, so getWeekFirstDay
            // yields that Sunday and the Saturday after it, a range that holds today. On a Sunday,
            // calendar stays at today, which already closes its Monday-based week, so the range
            // runs from today to the next Saturday.
            val calendar = Calendar.getInstance();
            if (calendar[Calendar.DAY_OF_WEEK] != 1) {
                calendar.time = sDate
                calendar.add(Calendar.DATE, -7)
            }
            // day_first and day_compare are the same string; the two calls differ only in the
            // flag, which gives the Sunday start and the Saturday end.
            val day_first = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
            val weekFirstDay = getWeekFirstDay(day_first, true)

            val day_compare = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
            val weekEndDay = getWeekFirstDay(day_compare, false)
            // mWeekDate keeps the Sunday so that later 7-day arrow steps stay aligned.
            // refreshStationTime then stores this initial week; the other types do not store their
            // initial window here.
            mWeekDate = weekFirstDay

            tvDate?.text = "$weekFirstDay ~ $weekEndDay"
            mStartTime = "$weekFirstDay 00:00:00"
            mEndTime = "$weekEndDay 23:59:59"
            refreshStationTime()

        } else if (mDateType == 2) {
            tvDate?.text = "$year-$month"
            mStartTime = "$year-$month-01 00:00:00"
            // The month end uses the day count for that year and month, so a 30-day month ends on
            // the 30th, while the start is always the 01.
            mEndTime = "$year-$month-" + CalendarUtil.getMonthDaysCount(year.toInt(), month.toInt()) + " 23:59:59"
        } else if (mDateType == 3) {
            tvDate?.text = year
            mStartTime = "$year-01-01 00:00:00"
            mEndTime = "$year-12-31 23:59:59"
        } else {
            // Cumulative, and any other value: there is no window, and the period text, both
            // arrows and the whole selector are hidden, so neither the date dialogs nor the arrows
            // can be reached.
            mStartTime = ""
            mEndTime = ""
            tvDate?.visibility = View.INVISIBLE
            ivDateLeft?.visibility = View.INVISIBLE
            ivDateRight?.visibility = View.INVISIBLE
            clChartSelector?.visibility = View.GONE
        }
        lineType = mDateType==0

        if (lineType) {
            lineChart = LineChart(context)
            // Both charts span the full width and take the dp_245 dimension as height; reading it
            // needs an attached context.
            val mChartHeight =
                context?.resources?.getDimension(R.dimen.dp_245)!!.toInt()
            lineChart!!.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    mChartHeight
                )
            ll_chart?.addView(lineChart)
            tv_chart_note?.text = getString(R.string.发电功率)
            v_mark_view?.setBackgroundResource(R.drawable.rect_gradient_green)


        } else {
            barChart = BarChart(context)
            val mChartHeight =
                context?.resources?.getDimension(R.dimen.dp_245)!!.toInt()
            barChart!!.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    mChartHeight
                )
            ll_chart?.addView(barChart)
            tv_chart_note?.text = getString(R.string.发电统计_电量统计_发电量)
            v_mark_view?.setBackgroundResource(R.drawable.rect_gradient_green)

        }


        // ChartHelper prepares the chart created above; data arrives later through the observer.
        if (lineType) {
            ChartHelper.loadLineChart(mContext, lineChart!!)
        } else {
            ChartHelper.loadBarChart(mContext, barChart!!)
        }
        initListener()
    }

    /**
     * Stores the current window under the period type so that onActivityResume can later tell
     * whether the stored window differs from the one shown. Callers set all three fields before
     * calling.
     */
    fun refreshStationTime() {
        StationTimeUtil.putTimeData(mDateType, StationTimeBean(
            mWeekDate, mStartTime, mEndTime
        ))
    }

    private fun initListener() {
        // Opens the full-screen activity with the station id, station type and period type. The
        // window itself is not passed; the stored window is compared in onActivityResume.
        ClickUtil.applySingleDebouncing(ivChartFull) {
            val bundle = Intent(mContext, StationFullScreenForMicroActivity::class.java)
            bundle.putExtra("stationId", stationId)
            bundle.putExtra("stationType", stationType)
            bundle.putExtra("dateType", mDateType)
            startActivityForResult(bundle, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                }
            })
        }
        ClickUtil.applySingleDebouncing(tvDate) {
            // Day: the dialog is seeded with the displayed date, which is in yyyy-MM-dd form.
            if (mDateType == 0) {
                DateDialog.Builder(requireContext())
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth()) //设置dialog占屏幕的比例
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate(tvDate?.text.toString())
                    .setListener(object : DateDialog.OnListener {
                        @SuppressLint("SimpleDateFormat")
                        override fun onSelected(
                            dialog: BaseDialog?,
                            year: Int,
                            month: Int,
                            day: Int
                        ) {
                            // The calendar keeps the current time of day and only its date fields
                            // are replaced. The dialog's month is 1-based, hence month - 1.
                            val sDate = Calendar.getInstance()
                            sDate[Calendar.YEAR] = year
                            sDate[Calendar.MONTH] = month - 1
                            sDate[Calendar.DATE] = day
                            // The limit is now plus one day at about the same time of day, so
                            // tomorrow is accepted. Anything later shows the toast and is not
                            // dismissed here.
                            val currDate = Calendar.getInstance()
                            currDate.add(Calendar.DATE, 1)
                            if (sDate.timeInMillis > currDate.timeInMillis) {
                                ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                            } else {
                                tvDate?.text =
                                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                                        sDate.time
                                    )
                                // Zero-pads the dialog's month and day, e.g. 3 becomes 03, to
                                // build the window strings; the display text is formatted
                                // separately from the calendar.
                                val strMonth = if (month < 10) {
                                    "0$month"
                                } else {
                                    "$month"
                                }
                                val strDay = if (day < 10) {
                                    "0$day"
                                } else {
                                    "$day"
                                }

                                mStartTime = "$year-$strMonth-$strDay 00:00:00"
                                mEndTime = "$year-$strMonth-$strDay 23:59:59"

                                // The fourth argument is 0 for the day type and 1 for the others,
                                // and the fifth is the period type, the same as in initData and
                                // the arrow handlers.
                                mCurrentVM.getStationStatistics(
                                    lifecycleOwner,
                                    mContext,
                                    stationId,
                                    0,
                                    0,
                                    mStartTime,
                                    mEndTime
                                )
                                dialog?.dismiss()
                                refreshStationTime()

                            }
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    })
                    .show()
            } else if (mDateType == 1) {
                // Week: the dialog is seeded from mWeekDate. When that value does not split into
                // exactly three dash-separated parts, as when it is still empty, no dialog opens.
                val dateArray = mWeekDate.split("-")
                if (dateArray.size == 3) {
                    var year = dateArray[0].toInt()
                    var month = dateArray[1].toInt()
                    var day = dateArray[2].toInt()

                    // Rebuilds the date with a two-digit month and day, e.g. parts with month 5
                    // and day 6 end in -05-06.
                    val selectDate = year.toString() + "-" + (if (month < 10) {
                        "0$month"
                    } else {
                        "$month"
                    }) + "-" + (if (day < 10) {
                        "0$day"
                    } else {
                        "$day"
                    })
                    WeekSelectDialog.Builder(requireContext())
                        .setGravity(Gravity.BOTTOM)
                        .setWidth(ScreenUtils.getScreenWidth()) //设置dialog占屏幕的比例
                        .setTitle(getString(R.string.弹窗_选择日期))
                        .setConfirm(getString(R.string.弹窗_确定))
                        .setCancel(getString(R.string.弹窗_取消))
                        .setSelectDate(selectDate)
                        .setListener(object : WeekSelectDialog.OnListener {
                            @SuppressLint("SimpleDateFormat")
                            override fun onConfirm(
                                dialog: BaseDialog?,
                                selectDate: String,
                                startDate: String,
                                endDate: String
                            ) {
                                // From here mWeekDate is the first day of the chosen week, so a
                                // later arrow step with getWeekFirstDay maps it to itself.
                                mWeekDate = startDate
                                mStartTime = "$startDate 00:00:00"
                                mEndTime = "$endDate 23:59:59"
                                tvDate?.text = "$startDate ~ $endDate"
                                mCurrentVM.getStationStatistics(
                                    lifecycleOwner,
                                    mContext,
                                    stationId,
                                    1,
                                    1,
                                    mStartTime, mEndTime
                                )
                                refreshStationTime()
                            }
                        })
                        .show()


                }
            } else if (mDateType == 2) {
                // Month: the dialog is seeded with the displayed yyyy-MM text plus -01, so it
                // receives a full yyyy-MM-dd date.
                DateDialog.Builder(requireContext())
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth()) //设置dialog占屏幕的比例
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消)).setDate(tvDate?.text.toString() + "-01")
                    .setIgnoreDay()
                    .setListener(object : DateDialog.OnListener {
                        @SuppressLint("SimpleDateFormat")
                        override fun onSelected(
                            dialog: BaseDialog?,
                            year: Int,
                            month: Int,
                            day: Int
                        ) {
                            val sDate = Calendar.getInstance()
                            sDate[Calendar.YEAR] = year
                            sDate[Calendar.MONTH] = month - 1
                            sDate[Calendar.DATE] = day
                            val currDate = Calendar.getInstance()
                            // The limit is one month after the current moment; a choice whose date
                            // falls later shows the toast and is not dismissed here.
                            currDate.add(Calendar.MONTH, 1)
                            if (sDate.timeInMillis > currDate.timeInMillis) {
                                ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                            } else {
                                tvDate?.text =
                                    SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(
                                        sDate.time
                                    )
                                val strMonth = if (month < 10) {
                                    "0$month"
                                } else {
                                    "$month"
                                }

                                mStartTime = "$year-$strMonth-01 00:00:00"
                                // The end day is the day count of the chosen month, e.g. a 28-day
                                // month ends on the 28th.
                                mEndTime = "$year-$strMonth-" + CalendarUtil.getMonthDaysCount(year, month) + " 23:59:59"
                                mCurrentVM.getStationStatistics(
                                    lifecycleOwner,
                                    mContext,
                                    stationId,
                                    1,
                                    2,
                                    mStartTime, mEndTime
                                )
                                dialog?.dismiss()
                                refreshStationTime()

                            }
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    })
                    .show()

            } else if (mDateType == 3) {

                // Year: the dialog's range ends at next year, and a choice is rejected only when
                // it falls more than a year after now.
                val maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1
                DateDialog.Builder(requireContext(), endYear = maxYear)
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth()) //设置dialog占屏幕的比例
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消)).setDate(tvDate?.text.toString() + "-01-01")
                    .setIgnoreDay()
                    .setIgnoreMonth()
                    .setListener(object : DateDialog.OnListener {
                        @SuppressLint("SimpleDateFormat")
                        override fun onSelected(
                            dialog: BaseDialog?,
                            year: Int,
                            month: Int,
                            day: Int
                        ) {
                            val sDate = Calendar.getInstance()
                            sDate[Calendar.YEAR] = year
                            sDate[Calendar.MONTH] = month - 1
                            sDate[Calendar.DATE] = day
                            val currDate = Calendar.getInstance()
                            currDate.add(Calendar.YEAR, 1)
                            if (sDate.timeInMillis > currDate.timeInMillis) {
                                ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                            } else {
                                tvDate?.text =
                                    SimpleDateFormat("yyyy", Locale.getDefault()).format(sDate.time)

                                mStartTime = "$year-01-01 00:00:00"
                                mEndTime = "$year-12-31 23:59:59"

                                mCurrentVM.getStationStatistics(
                                    lifecycleOwner,
                                    mContext,
                                    stationId,
                                    1,
                                    3,
                                    mStartTime, mEndTime
                                )
                                dialog?.dismiss()
                                refreshStationTime()
                            }
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    })
                    .show()
            }
        }

        // The left arrow steps one period back from the displayed text, or from mWeekDate for
        // weeks. A step before the fixed floor parsed in each branch shows a toast and returns,
        // which skips both the request and refreshStationTime.
        ClickUtil.applySingleDebouncing(ivDateLeft) {
            if (mDateType == 0) {
                val sDate = Calendar.getInstance()
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // Parsing depends on tvDate holding exactly yyyy-MM-dd, as written by initView,
                // the day dialog and the arrows.
                sDate.time = simpleDateFormat.parse(tvDate?.text.toString())
                sDate.add(Calendar.DATE, -1)
                val currDate = Calendar.getInstance()
                currDate.time =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                if (sDate.timeInMillis < currDate.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                    return@applySingleDebouncing
                } else {
                    val text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                        sDate.time
                    )
                    tvDate?.text =
                        text
                    mStartTime = "$text 00:00:00"
                    mEndTime = "$text 23:59:59"
                    mCurrentVM.getStationStatistics(
                        lifecycleOwner,
                        mContext,
                        stationId,
                        0,
                        0,
                        mStartTime, mEndTime
                    )
                }
            } else if (mDateType == 1) {
                // Week steps 7 days back from mWeekDate, not from the text. From a Sunday this
                // lands on the previous Sunday, which getWeekFirstDay(true) returns unchanged and
                // getWeekFirstDay(false) extends to the Saturday after it.
                val sDate = Calendar.getInstance()
                sDate.time =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mWeekDate)
                sDate.add(Calendar.DATE, -7)
                val currDate = Calendar.getInstance()
                currDate.time =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                if (sDate.timeInMillis < currDate.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                    return@applySingleDebouncing
                } else {
                    mWeekDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                        sDate.time
                    )
                    val weekFirstDay = getWeekFirstDay(true)

                    val weekEndDay = getWeekFirstDay(false)
                    tvDate?.text = "$weekFirstDay ~ $weekEndDay"

                    mStartTime = "$weekFirstDay 00:00:00"
                    mEndTime = "$weekEndDay 23:59:59"

                    mCurrentVM.getStationStatistics(
                        lifecycleOwner,
                        mContext,
                        stationId,
                        1,
                        1,
                        mStartTime, mEndTime
                    )

                }
            } else if (mDateType == 2) {
                // Month: parsing yyyy-MM gives the 1st at midnight, so one month back is the 1st
                // of the previous month, and that day is what the floor check compares.
                val sDate = Calendar.getInstance()
                val simpleDateFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                sDate.time = simpleDateFormat.parse(tvDate?.text.toString())
                sDate.add(Calendar.MONTH, -1)
                val currDate = Calendar.getInstance()
                currDate.time =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                if (sDate.timeInMillis < currDate.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                    return@applySingleDebouncing
                } else {
                    val text = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(
                        sDate.time
                    )
                    tvDate?.text =
                        text

                    mStartTime = "$text-01 00:00:00"
                    // The end day is the day count of the new month, read back from the stepped
                    // calendar as the 0-based MONTH plus 1.
                    mEndTime = "$text-" + CalendarUtil.getMonthDaysCount(
                        sDate[Calendar.YEAR], sDate[Calendar.MONTH] + 1
                    ) + " 23:59:59"
                    mCurrentVM.getStationStatistics(
                        lifecycleOwner,
                        mContext,
                        stationId,
                        1,
                        2,
                        mStartTime, mEndTime
                    )
                }


            } else if (mDateType == 3) {
                // Year: parsing yyyy gives January 1st of that year, so a step to a year before
                // the floor year is rejected.
                val sDate = Calendar.getInstance()
                val simpleDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
                sDate.time = simpleDateFormat.parse(tvDate?.text.toString())
                sDate.add(Calendar.YEAR, -1)
                val currDate = Calendar.getInstance()
                currDate.time =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                if (sDate.timeInMillis < currDate.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                    return@applySingleDebouncing
                } else {
                    val text = SimpleDateFormat("yyyy", Locale.getDefault()).format(
                        sDate.time
                    )
                    tvDate?.text =
                        text
                    mStartTime = "$text-01-01 00:00:00"
                    mEndTime = "$text-12-31 23:59:59"
                    mCurrentVM.getStationStatistics(
                        lifecycleOwner,
                        mContext,
                        stationId,
                        1,
                        3,
                        mStartTime, mEndTime
                    )
                }


            }
            // Reached only when a branch accepts the step, since rejected steps return earlier.
            refreshStationTime()
        }
        ClickUtil.applySingleDebouncing(ivDateRight) {
            if (mDateType == 0) {
                val sDate = Calendar.getInstance()
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                sDate.time = simpleDateFormat.parse(tvDate?.text.toString())
                sDate.add(Calendar.DATE, 1)
                // The limit is now plus 24 hours, while sDate is the new day at midnight. Example
                // at 10:00: stepping onto tomorrow's midnight is within 24 hours and allowed, but
                // the day after is rejected.
                val currDate = System.currentTimeMillis() + 1000 * 60 * 60 * 24
                if (sDate.timeInMillis > currDate) {
                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                    return@applySingleDebouncing
                } else {
                    val text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                        sDate.time
                    )
                    tvDate?.text =
                        text
                    mStartTime = "$text 00:00:00"
                    mEndTime = "$text 23:59:59"
                    mCurrentVM.getStationStatistics(
                        lifecycleOwner,
                        mContext,
                        stationId,
                        0,
                        0,
                        mStartTime, mEndTime
                    )
                }

            } else if (mDateType == 1) {
                val sDate = Calendar.getInstance()
                sDate.time =
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mWeekDate)
                sDate.add(Calendar.DATE, 7)
                // The limit is the current moment, so the next week opens only once its Sunday has
                // begun. Example on a Wednesday: from the week before, the step reaches the
                // current week's Sunday, already past, and is accepted; from the current week,
                // next Sunday lies ahead and is rejected.
                val currDate = System.currentTimeMillis()
                if (sDate.timeInMillis > currDate) {
                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                    return@applySingleDebouncing
                } else {
                    mWeekDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                        sDate.time
                    )
                    val weekFirstDay = getWeekFirstDay(true)

                    val weekEndDay = getWeekFirstDay(false)
                    tvDate?.text = "$weekFirstDay ~ $weekEndDay"

                    mStartTime = "$weekFirstDay 00:00:00"
                    mEndTime = "$weekEndDay 23:59:59"

                    mCurrentVM.getStationStatistics(
                        lifecycleOwner,
                        mContext,
                        stationId,
                        1,
                        1,
                        mStartTime, mEndTime
                    )

                }

            } else if (mDateType == 2) {
                val sDate = Calendar.getInstance()
                val simpleDateFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                sDate.time = simpleDateFormat.parse(tvDate?.text.toString())
                sDate.add(Calendar.MONTH, 1)
                val text = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(
                    sDate.time
                )

                // The limit is midnight on the 1st of the current month plus one month, i.e. the
                // 1st of next month. Stepping onto next month gives an equal time and is accepted;
                // any later month is rejected.
                val currDate = Calendar.getInstance()
                currDate.time =
                    SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse(
                        SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(
                            System.currentTimeMillis()
                        )
                    )
                currDate.add(Calendar.MONTH, 1)
                val strNextMonth = currDate.timeInMillis

                if (sDate.timeInMillis > strNextMonth) {
                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                    return@applySingleDebouncing
                } else {

                    tvDate?.text =
                        text
                    mStartTime = "$text-01 00:00:00"
                    mEndTime = "$text-" + CalendarUtil.getMonthDaysCount(
                        sDate[Calendar.YEAR], sDate[Calendar.MONTH] + 1
                    ) + " 23:59:59"
                    mCurrentVM.getStationStatistics(
                        lifecycleOwner,
                        mContext,
                        stationId,
                        1,
                        2,
                        mStartTime, mEndTime
                    )
                }

            } else if (mDateType == 3) {
                val sDate = Calendar.getInstance()
                val simpleDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
                sDate.time = simpleDateFormat.parse(tvDate?.text.toString())
                sDate.add(Calendar.YEAR, 1)
                val text = SimpleDateFormat("yyyy", Locale.getDefault()).format(
                    sDate.time
                )

                // The same rule by year: the limit is January 1st of next year, so next year is
                // reachable and the one after is not.
                val currDate = Calendar.getInstance()
                currDate.time =
                    SimpleDateFormat("yyyy", Locale.getDefault()).parse(
                        SimpleDateFormat("yyyy", Locale.getDefault()).format(
                            System.currentTimeMillis()
                        )
                    )
                currDate.add(Calendar.YEAR, 1)
                val strNextMonth = currDate.timeInMillis

                if (sDate.timeInMillis > strNextMonth) {
                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                    return@applySingleDebouncing
                } else {

                    tvDate?.text =
                        text
                    mStartTime = "$text-01-01 00:00:00"
                    mEndTime = "$text-12-31 23:59:59"
                    mCurrentVM.getStationStatistics(
                        lifecycleOwner,
                        mContext,
                        stationId,
                        1,
                        3,
                        mStartTime, mEndTime
                    )
                }
            }
            refreshStationTime()
        }

        // Shows the notice text from R.string.功率曲线_名词解释 in a dialog that its confirm button
        // dismisses; the icon is made visible only for the day type.
        ClickUtil.applySingleDebouncing(ivPowerQuestion) {
            val notice=getString(R.string.功率曲线_名词解释)
            AppDialog.showNoticeDialog(
                mContext,
                notice,
                object : ScrollMessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                }
            )
        }
    }

    /**
     * Sends the first request with the window from initView, using 0 as the fourth argument for
     * days and 1 otherwise; for type 4 both times are empty strings.
     */
    override fun initData() {
        val type = if (mDateType == 0) 0 else 1
        mCurrentVM.getStationStatistics(
            this,
            mContext,
            stationId,
            type,
            mDateType,
            mStartTime,
            mEndTime
        )

        // The observer is registered after this request and handles every later result too,
        // whether it comes from the dialogs, the arrows or onActivityResume.
        initObserver()

    }

    private fun initObserver() {
        // Handles two actions. showToast shows the message, and
        // ACTION_GET_STATION_CHART_DATA_SUCCESS carries a StationChartDataBean in msg, which is
        // drawn on the chart lineType selects; other actions are ignored.
        mCurrentVM?.action?.observe(this) {
            val action = it?.getAction()
            if (action == "showToast") {
                ToastUtils.showShort(it!!.msg.toString())

            } else if (action == "ACTION_GET_STATION_CHART_DATA_SUCCESS") {
                val stationChartDataBean: StationChartDataBean =
                    it!!.msg as StationChartDataBean
                if (stationChartDataBean.chartValue != null) {
                    val chartValue: ArrayList<ChartDataBean> = stationChartDataBean.chartValue!!
                    // An empty list hides the chart and shows the empty image, then returns before
                    // the unit text is updated, so the previous unit stays.
                    if (chartValue.size <= 0) {
                        ivChartEmpty?.visibility = View.VISIBLE
                        if (lineType) {
                            lineChart?.visibility = View.GONE
                        } else {
                            barChart?.visibility = View.GONE
                        }
                        return@observe
                    }
                    ivChartEmpty?.visibility = View.GONE
                    if (lineType) {
                        lineChart?.visibility = View.VISIBLE
                    } else {
                        barChart?.visibility = View.VISIBLE
                    }

                    // Cumulative data is padded in place to 7 entries with blank points, split as
                    // evenly as possible with any odd one at the end. Example: 4 entries give temp
                    // 3, so 1 blank goes in front and 2 at the back. With more than 7 entries temp
                    // is negative, both loop bounds are 0 or below, and nothing is added.
                    if (mDateType == 4) {
                        val temp = 7 - chartValue.size
                        val temp_1 = temp / 2
                        val temp_2 = temp - temp / 2
                        for (i in 0 until temp_1) {
                            val chartDataBean =
                                ChartDataBean()
                            chartDataBean.time = ""
                            chartDataBean.value = ""
                            chartValue.add(0, chartDataBean)
                        }
                        for (i in 0 until temp_2) {
                            val chartDataBean =
                                ChartDataBean()
                            chartDataBean.time = ""
                            chartDataBean.value = ""
                            chartValue.add(chartDataBean)
                        }
                    }
                    // Day data always goes to the line chart, so only bar-chart types reach the
                    // when below.
                    if (lineType) {
                        ChartHelper.setLineData(
                            mContext,
                            lineChart!!,
                            chartValue,
                            "",
                            true
                        )
                    } else {
                        // Month and year pass the displayed period plus a dash, e.g. a yyyy-MM
                        // text becomes yyyy-MM-, as the fourth argument; week, cumulative and any
                        // other type pass an empty string and an extra true.
                        when (mDateType) {
                            1 -> {

                                ChartHelper.setBarData(
                                    mContext,
                                    barChart!!,
                                    chartValue,
                                    "",
                                    true,
                                    true
                                )
                            }
                            2 -> {

                                val dateTime = tvDate?.text.toString() + "-"
                                ChartHelper.setBarData(
                                    mContext,
                                    barChart!!,
                                    chartValue,
                                    dateTime,
                                    true
                                )
                            }
                            3 -> {
                                val dateTime = tvDate?.text.toString() + "-"
                                ChartHelper.setBarData(
                                    mContext,
                                    barChart!!,
                                    chartValue,
                                    dateTime,
                                    true
                                )
                            }
                            4 -> {
                                ChartHelper.setBarData(
                                    mContext,
                                    barChart!!,
                                    chartValue,
                                    "",
                                    true,
                                    true
                                )
                            }
                            else -> {
                                ChartHelper.setBarData(
                                    mContext,
                                    barChart!!,
                                    chartValue,
                                    "",
                                    true,
                                    true
                                )
                            }
                        }

                    }
                    // The unit comes from the response's listUnit, and is set only after a
                    // non-empty list has been drawn.
                    tvChartUnit?.text = getString(R.string.图表_单位) + " : " + stationChartDataBean.listUnit
                } else {
                    // A null list is treated like an empty one, except that the unit text is also
                    // reset to kW, as in initView.
                    if (lineType) {
                        lineChart?.visibility = View.GONE
                    } else {
                        barChart?.visibility = View.GONE
                    }
                    ivChartEmpty?.visibility = View.VISIBLE
                    tvChartUnit?.visibility = View.VISIBLE
                    tvChartUnit?.text = getString(R.string.图表_单位) + " : kW"
                }
            }
        }
    }


    /**
     * 根据 mWeekDate 取所在周的起止日期
     */
    private fun getWeekFirstDay(isSunDay: Boolean): String {
        // A Calendar with Locale.FRANCE has Monday as its first day of week, so setting
        // DAY_OF_WEEK to 1 (Sunday) moves to the Sunday that closes the Monday-based week holding
        // mWeekDate. Example: a Wednesday moves forward to the following Sunday, and a Sunday
        // stays put. With isSunDay false, 6 more days give the Saturday after that Sunday, so the
        // pair spans Sunday to Saturday.
        val calendar = Calendar.getInstance(Locale.FRANCE)
        calendar.time =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mWeekDate)
        calendar[Calendar.DAY_OF_WEEK] = 1
        if (isSunDay) {
            return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)

        } else {
            calendar.add(Calendar.DATE, 6)

            return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        }
    }

    /**
     * The same computation as the overload above, but from the passed yyyy-MM-dd date instead of
     * mWeekDate; initView uses it before mWeekDate is set.
     */
    private fun getWeekFirstDay(date: String, isSunDay: Boolean): String {
        val calendar = Calendar.getInstance(Locale.FRANCE)
        calendar.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)
        calendar[Calendar.DAY_OF_WEEK] = 1
        if (isSunDay) {
            return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)

        } else {
            calendar.add(Calendar.DATE, 6)

            return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        }
    }


    fun setListener(dateTypeListener: DateTypeListener?) {
        this.dateTypeListener = dateTypeListener
    }

    /**
     * On resume, reloads only when StationTimeUtil holds a window for this period type that
     * differs in start, end or week date from the one shown. With no stored window, or an
     * identical one, it returns without a request, and a null tvDate skips all of it.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        if (tvDate != null) {
            val stationTimeBean = StationTimeUtil.getTimeData(mDateType)
            if (stationTimeBean != null) {
                if (mStartTime == stationTimeBean.startTime && mEndTime == stationTimeBean.endTime && mWeekDate == stationTimeBean.weekDate) {
                    return
                }
            } else {
                return
            }


            mStartTime = stationTimeBean.startTime
            mEndTime = stationTimeBean.endTime
            mWeekDate = stationTimeBean.weekDate
            // After adopting the stored window, the stored start (and end for weeks) strings are
            // parsed with TimeUtils and reformatted into this type's display form. An empty start,
            // as stored for the cumulative type, leaves the text unchanged.
            if (mDateType == 0) {
                ivPowerQuestion?.visibility = View.VISIBLE
                if (mStartTime.isNotEmpty()) {
                    val time: String = TimeUtils.millis2String(TimeUtils.string2Millis(
                        mStartTime
                    ),
                        TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                    )
                    tvDate?.text = time
                }

            } else if (mDateType == 1) {

                if (mStartTime.isNotEmpty()) {
                    val startTime: String =
                        TimeUtils.millis2String(TimeUtils.string2Millis(mStartTime),
                            TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                    val endTime: String = TimeUtils.millis2String(TimeUtils.string2Millis(mEndTime),
                        TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                    tvDate?.text = "$startTime ~ $endTime"

                }
            } else if (mDateType == 2) {

                if (mStartTime.isNotEmpty()) {
                    val time: String = TimeUtils.millis2String(TimeUtils.string2Millis(
                        mStartTime
                    ),
                        TimeUtils.getSafeDateFormat("yyyy-MM")
                    )
                    tvDate?.text = time
                }
            } else if (mDateType == 3) {
                if (mStartTime.isNotEmpty()) {
                    val time: String = TimeUtils.millis2String(TimeUtils.string2Millis(
                        mStartTime
                    ),
                        TimeUtils.getSafeDateFormat("yyyy")
                    )
                    tvDate?.text = time

                }
            }

            // The same request as initData, this time using the adopted window.
            val type = if (mDateType == 0) 0 else 1
            mCurrentVM.getStationStatistics(
                lifecycleOwner,
                mContext,
                stationId,
                type,
                mDateType,
                mStartTime,
                mEndTime
            )

        }
    }


}
