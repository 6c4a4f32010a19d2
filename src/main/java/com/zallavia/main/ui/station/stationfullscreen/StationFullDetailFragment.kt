/*
 * Shows one station's generation data for a chosen period in full screen: a power line chart in
 * day view (date type 0) and an energy bar chart in the week, month and year views. initView works
 * out the period strings mStartTime and mEndTime (and mWeekDate for weeks), either from
 * StationTimeUtil or from today's date, and builds the chart. initListener wires the date label,
 * the arrows and the type picker; each of these rewrites the period and asks StationVm for data.
 * Results come back through LiveData observed in initObserver, which pads, formats and draws them.
 * The chosen series types live in mType as a comma-joined string, and refreshStationTime saves the
 * period in StationTimeUtil, keyed by date type, so a later instance resumes it.
 */
package com.zallavia.main.ui.station.stationfullscreen

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.TimeUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.haibin.calendarview.CalendarUtil
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.ui.dialog.DateDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog
import com.zallavia.main.ui.station.StationChartDataBean
import com.zallavia.main.ui.station.StationMoreInfoBean
import com.zallavia.main.ui.station.StationVm
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.bean.CurveTypeBean
import com.zallavia.main.ui.station.calview.FullWeekSelectDialog
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.ui.station.stationfullscreen.dialog.SelectCurveTypeDialog
import com.zallavia.main.ui.station.stationfullscreen.util.stationtime.StationTimeBean
import com.zallavia.main.ui.station.stationfullscreen.util.stationtime.StationTimeUtil
import com.zallavia.main.util.AppDialog
import com.zallavia.main.util.ClickUtil
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Fragment bound to a StationVm view model. Each chart request passes stationId, the current
 * view's date type, the period strings and mType, so these fields must be set before any fetch.
 */
class StationFullDetailFragment : AppVmFragment<StationVm>() {

    /**
     * Set when the curve-type picker is tapped before curve types are loaded. The curveTypes
     * observer clears it and opens the picker once the list arrives.
     */
    var showCurveType =false
    /**
     * Records that the bar-type picker was tapped while bar types were not yet loaded.
     */
    var showBarType = false
    /**
     * Arguments written by newInstance. Each is read once, on first access, and falls back to 0
     * when absent.
     */
    val stationId: Long by lazy { arguments?.getLong("stationId") ?: 0L }
    val stationType: Int by lazy { arguments?.getInt("type") ?: 0 }
    /**
     * Selects the view: 0 day, 1 week, 2 month and 3 year, as the branch comments below mark.
     * Other values hide the date controls when StationTimeUtil.hasDdateType rejects them.
     */
    val mDateType: Int by lazy { arguments?.getInt("dateType") ?: 0 }
    /**
     * Holds the single waiting dialog. showWaitDialog replaces it and dismissWaitDialog closes it.
     */
    var waitDialog: DialogPlus? = null

    companion object {
        /**
         * The argument keys used here must match the lazy readers above.
         */
        fun newInstance(stationId: Long, type: Int, dateType: Int): StationFullDetailFragment {
            val fragment = StationFullDetailFragment()
            fragment.arguments = Bundle().apply {
                putLong("stationId", stationId)
                putInt("type", type)
                putInt("dateType", dateType)
            }
            return fragment
        }
    }

    /**
     * Start day of the selected week, as yyyy-MM-dd. Week navigation steps it by 7 days and
     * derives the displayed range from it.
     */
    var mWeekDate: String = ""
    /**
     * Query bounds as 'yyyy-MM-dd HH:mm:ss' strings; a day view, for example, spans '<day>
     * 00:00:00' to '<day> 23:59:59'. They are empty when the date type shows no period.
     */
    var mStartTime: String = ""
    var mEndTime: String = ""
    /**
     * Comma-joined type codes of the selected series, for example 'a,b'. It is sent with each
     * chart request and matched against the list items to preselect entries in the picker.
     */
    var mType: String = "" // 默认类型
    /**
     * The last single-series and multi-series data drawn, cleared and refilled on each result.
     */
    var mCurrentChartData: ArrayList<ChartDataBean> = arrayListOf()
    var mCurrentChartListData : ArrayList<ArrayList<ChartDataBean>> = arrayListOf()
    /**
     * Series names from the last powerStatisticData value, in series order.
     */
    var nameList : ArrayList<String> = arrayListOf()

    /**
     * Only one chart exists per instance: lineChart in day view and barChart otherwise, while the
     * other stays null.
     */
    var lineChart: LineChart? = null
    var barChart: BarChart? = null

    /**
     * True only in day view. It decides which chart each observer draws into, shows or hides.
     */
    var lineType: Boolean = true

    // UI 组件延迟初始化
    val llMoreChart: LinearLayout? by lazy { mView?.findViewById(R.id.ll_station_detail_chart) }
    /**
     * Each lookup runs once, on first access, and keeps its result, null included, so none of
     * these may be read before mView is set.
     */
    val clChartSelector: ConstraintLayout? by lazy { mView?.findViewById(R.id.cl_station_detail_chart_selector) }
    val ivDateLeft: AppCompatImageView? by lazy { mView?.findViewById(R.id.iv_station_detail_chart_selector_left) }
    val ivDateRight: AppCompatImageView? by lazy { mView?.findViewById(R.id.iv_station_detail_chart_selector_right) }
    val tvDate: AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_station_detail_chart) }
    val tvChartUnit: AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_chart_unit) }
    val tvCurveSelection: TextView? by lazy { mView?.findViewById(R.id.tv_curve_selection) }
    val ivChartEmpty: AppCompatImageView? by lazy { mView?.findViewById(R.id.iv_chart_empty) }
    val gDate: Group? by lazy { mView?.findViewById(R.id.g_date) }
    val ivPowerQuestion: AppCompatImageView? by lazy { mView?.findViewById(R.id.iv_power_question) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_station_full_detail
    }

    /**
     * Sets up the period, the type picker and the chart. It ends by calling initListener, so the
     * click handlers see the period computed here.
     */
    override fun initView() {
        // A period saved by refreshStationTime for this date type takes priority over today's
        // date. When none is saved, the branches below fill the period from the calendar.
        var mStationTimeBean = StationTimeUtil.getTimeData(mDateType)
        if (mStationTimeBean != null) {
            mStartTime = mStationTimeBean.startTime
            mEndTime = mStationTimeBean.endTime
            mWeekDate = mStationTimeBean.weekDate
        }
        // Today's year, month and day, used only by the fallback branches below when no saved
        // period exists.
        val calendar: Calendar = Calendar.getInstance()
        // 年
        var year: String = calendar.get(Calendar.YEAR).toString() // 获取年份
        // 月
        var month = (calendar.get(Calendar.MONTH) + 1).toString() // 获取月份
        // 日
        var day = calendar.get(Calendar.DATE).toString() // 获取日

        //月份小于10，前面加0
        if (month.length == 1) {
            month = "0$month"
        }

        //日小于10，前面加0
        if (day.length == 1) {
            day = "0$day"
        }
        if (mDateType == 0) { //日
            ivPowerQuestion?.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(mStartTime)) {
                // Reduces the saved start to its day part for the label; the stored bounds are
                // kept as they were.
                val systemTime1: String? = TimeUtils.millis2String(TimeUtils.string2Millis(mStartTime), TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                tvDate?.text = systemTime1
            } else {
                val systemTime: String = "$year-$month-$day"
                tvDate?.text = systemTime
                mStartTime = "$systemTime 00:00:00"
                mEndTime = "$systemTime 23:59:59"
            }
        } else if (mDateType == 1) { //周
            if (!TextUtils.isEmpty(mStartTime)) {
                // The label shows the saved week's first and last day, taken from the stored start
                // and end.
                val systemTime1: String? = TimeUtils.millis2String(TimeUtils.string2Millis(mStartTime), TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                val endTime1: String? = TimeUtils.millis2String(TimeUtils.string2Millis(mEndTime), TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                tvDate?.text = "$systemTime1 ~ $endTime1"
            } else {
                // The fallback week is the Sunday-to-Saturday week containing today. On a
                // Wednesday, stepping back 7 days and taking the Sunday of that Monday-based week
                // gives the Sunday three days ago, and adding 6 gives the Saturday three days
                // ahead. On a Sunday the step back is skipped and the range starts today.
                val systemTime: String = "$year-$month-$day"
                val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                val date: Date = sdf.parse(systemTime)
                val calendar: Calendar = Calendar.getInstance()
                // 判断今天是不是周日
                var isSunDay = false
                // DAY_OF_WEEK 1 is Calendar.SUNDAY. This reads the fresh instance, which still
                // holds the current time.
                if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                    isSunDay = true
                }
                // 不是
                if (!isSunDay) {
                    // 获取上周的的今天
                    calendar.time = date
                    calendar.add(Calendar.DAY_OF_MONTH, -7)
                }
                // 显示本周第一天
                var today: String = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
                val startTime: String = getWeekFirstDay(today, true)
                //显示本周最后一天
                today = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
                val endTime: String = getWeekFirstDay(today, false)

                // mWeekDate becomes the week's Sunday, which the arrows and the week dialog later
                // step from.
                mWeekDate = startTime
                tvDate?.text = "$startTime ~ $endTime"
                mStartTime = "$startTime 00:00:00"
                mEndTime = "$endTime 23:59:59"
            }
        } else if (mDateType == 2) { //月
            if (!TextUtils.isEmpty(mStartTime)) {
                val systemTime1: String? = TimeUtils.millis2String(TimeUtils.string2Millis(mStartTime), TimeUtils.getSafeDateFormat("yyyy-MM"))
                tvDate?.text = systemTime1
            } else {
                // The fallback month runs from day 01 of the current month to its day count; for a
                // 30-day month 04 the end is '-04-30 23:59:59'.
                tvDate?.text = "$year-$month"
                mStartTime = "$year-$month-01 00:00:00"
                val days:Int = CalendarUtil.getMonthDaysCount(year.toInt(), month.toInt())
                mEndTime = "$year-$month-$days 23:59:59"
            }
        } else if (mDateType == 3) {//年
            if (!TextUtils.isEmpty(mStartTime)) {
                val systemTime1: String? = TimeUtils.millis2String(TimeUtils.string2Millis(mStartTime), TimeUtils.getSafeDateFormat("yyyy"))
                tvDate?.text = systemTime1
            } else {
                tvDate?.text = year
                mStartTime = "$year-01-01 00:00:00"
                mEndTime = "$year-12-31 23:59:59"
            }
        } else if (!StationTimeUtil.hasDdateType(mDateType)) {//不显示时间
            mStartTime = ""
            mEndTime = ""
            tvDate?.visibility = View.INVISIBLE
            ivDateLeft?.visibility = View.INVISIBLE
            ivDateRight?.visibility = View.INVISIBLE
            gDate?.visibility = View.INVISIBLE
        }
        // Only for station types 4, 6 and 7 does this change the picker's visibility: shown in day
        // view, hidden otherwise. For other station types it keeps the layout's setting.
        if (stationType == 7 || stationType == 6 || stationType == 4){
            if (mDateType == 0) {
                tvCurveSelection?.visibility = View.VISIBLE
            }else{
                tvCurveSelection?.visibility = View.GONE
            }
        }
        // The label names what the picker chooses: curves in day view and energy types in the
        // other views.
        tvCurveSelection?.text = if (mDateType == 0) getString(R.string.曲线选择) else getString(R.string.电量选择)
        // In day view, an unloaded curve list is requested, and showCurveType makes the curveTypes
        // observer open the picker when the list arrives. A list that is already loaded opens the
        // picker at once. The other views do the same with barTypes and showBarType.
        ClickUtil.applySingleDebouncing(tvCurveSelection) {
            if (mDateType == 0) {//曲线
                if (mCurrentVM.curveTypes.value == null || mCurrentVM.curveTypes.value!!.isEmpty()) {
                    mCurrentVM.listPowerType(this, mContext, stationId.toString(), true, true)
                    showCurveType = true
                }else{
                    showCurveTypeDialog(mCurrentVM.curveTypes.value?: emptyList())
                }
            } else {
                if (mCurrentVM.barTypes.value == null || mCurrentVM.barTypes.value!!.isEmpty()) {
                    mCurrentVM.listElectricityType(this, mContext,stationId.toString(), true, true)
                    showBarType = true
                }else{
                    showCurveTypeDialog(mCurrentVM.barTypes.value ?: emptyList(), true)
                }
            }
        }
        // Day view draws power as a line; every other view draws energy as bars.
        lineType = mDateType == 0

 // The chart is built in code and added to llMoreChart with height 0 and weight 1, so it fills the
 // container's remaining height. The params given to addView replace the ones set just before.
 if (lineType) {
            lineChart = LineChart(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
 llMoreChart?.addView(this, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1f
                ))

            }
        } else {
            barChart = BarChart(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
 llMoreChart?.addView(this, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1f
                ))

            }
        }

        // The !! holds because the matching chart was created in the branch above.
        if (lineType) {
            ChartHelper.loadLineChart(mContext, lineChart!!, getString(R.string.首页_发电功率))
        } else {
            ChartHelper.loadBarChart(mContext, barChart!!, getString(R.string.电站详情_发电量))
        }
        initListener()

    }

    /**
     * Opens the multi-select type picker over types and, on confirm, rebuilds mType from the
     * chosen indexes and fetches again. Items whose code appears in mType start selected, so mType
     * 'a,c' over types a, b, c preselects indexes 0 and 2. isBar selects the energy path
     * (getStationStatistics plus saving the choice in the host activity) instead of the curve path
     * (getListPowerData).
     */
    private fun showCurveTypeDialog(types: List<CurveTypeBean>, isBar:Boolean = false){
        val mListDate: ArrayList<String> = arrayListOf()
        var mListSelected: ArrayList<Int> = arrayListOf()
        val etype = mType.split(",")
        for ((index, element) in types.withIndex()) {
            mListDate.add("${element.name}")
            var isSelected = false
            for (value in etype) {
                if (value == element.type) {
                    isSelected = true
                }
            }
            if (isSelected) {
                mListSelected.add(index)
            }
        }
        if(isBar) {
            // setMinSelect(1) keeps at least one item selected; the picker is half the app screen
            // wide.
            SelectCurveTypeDialog.Builder(mContext)
                .setTitle("")
                .setList(mListDate)
                .setMinSelect(1)
                .setWidth(ScreenUtils.getAppScreenWidth() / 2)
                .setSelect(mListSelected)
                .setListener(object :SelectCurveTypeDialog.OnListener<String>{
                    override fun onCancel(dialog: BaseDialog?) {

                    }

                    // The keys of data are indexes into types. Their codes are joined with commas
                    // and the trailing comma is removed, so indexes 0 and 2 give 'a,c'.
                    override fun onSelected(dialog: BaseDialog?, data: HashMap<Int, String>) {
                        var type: String = ""
                        for (mutableEntry in data.entries) {
                            type += "${types[mutableEntry.key].type},"
                        }
                        if (type.endsWith(",")) {
                            type = type.substring(0, type.length - 1)
                        }
                        mType = type
                        mCurrentVM.getStationStatistics(
                            this@StationFullDetailFragment,
                            mContext,
                            stationId,
                            mDateType,
                            mStartTime,
                            mEndTime,
                            true,
                            type
                        )
                        // The energy-type choice is passed to the host through saveBarType only
                        // when the host is a StationFullScreenActivity.
                        if(mDateType != 0){
                            val mContext = attachActivity
                            if (mContext != null) {
                                if(mContext is StationFullScreenActivity){
                                    mContext?.saveBarType(mType)
                                }
                            }
                        }
                    }

                })
                .show()
        }else{
            SelectCurveTypeDialog.Builder(mContext)
                .setTitle("")
                .setList(mListDate)
                .setMinSelect(1)
                .setWidth(ScreenUtils.getAppScreenWidth()/2)
                .setSelect(mListSelected)
                .setListener(object :SelectCurveTypeDialog.OnListener<String>{
                    override fun onCancel(dialog: BaseDialog?) {

                    }

                    // Joins the codes the same way as the bar path, but the new selection reloads
                    // the power curves through getListPowerData.
                    override fun onSelected(dialog: BaseDialog?, data: HashMap<Int, String>) {
                        var type:String = ""
                        for (mutableEntry in data.entries) {
                            type += "${types[mutableEntry.key].type},"
                        }
                        if (type.endsWith(",")) {
                            type = type.substring(0, type.length - 1)
                        }
                        mType=type
                        mCurrentVM.getListPowerData(
                            this@StationFullDetailFragment,
                            mContext,
                            stationId,
                            mDateType,
                            mStartTime,
                            mEndTime,
                            type
                        )
                    }

                })
                .show()
        }
    }

    /**
     * Wires the help icon, the date label and the two arrows. Each date handler rewrites
     * mStartTime and mEndTime (and mWeekDate for weeks), asks StationVm for data, and then calls
     * refreshStationTime so the period is saved.
     */
    private fun initListener() {
        // The help icon only shows a notice with the explanation text; confirming does nothing
        // further.
        ClickUtils.applySingleDebouncing(ivPowerQuestion) {
            val message = getString(R.string.功率曲线_名词解释)
            AppDialog.showNoticeDialog(mContext, message, object : ScrollMessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                }
            })
        }
        // Tapping the date opens a picker that matches the view. Each picker seeds itself from the
        // current label, so the label must keep the view's format: yyyy-MM-dd, yyyy-MM or yyyy.
        ClickUtil.applySingleDebouncing(tvDate) {
            if (mDateType == 0) {//日视图
                DateDialog.Builder(requireContext())
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate("${tvDate?.text}")
                    .setListener(object : DateDialog.OnListener {
                        override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                            // Pads month and day with a zero, so 2 and 5 become '02' and '05'.
                            // This keeps the label in the yyyy-MM-dd form the arrows parse.
                            val selectDate: String =
                                "$year" + "-" + (if (month < 10) "0$month" else month.toString()) + "-" + (if (day < 10) "0$day" else day.toString())
                            tvDate?.text = selectDate
                            mStartTime = "$selectDate 00:00:00"
                            mEndTime = "$selectDate 23:59:59"
                            mCurrentVM.getListPowerData(
                                this@StationFullDetailFragment,
                                mContext,
                                stationId,
                                mDateType,
                                mStartTime,
                                mEndTime,
                                mType
                            )
                            // Saves the new day so a later instance of this view restores it.
                            refreshStationTime()
                        }
                    })
                    .show()
            } else if (mDateType == 1) {//周
                // Opens the week picker only when mWeekDate splits into the three parts of
                // yyyy-MM-dd; otherwise the tap does nothing. StationFullWeekListener, which
                // receives this fragment, handles the choice.
                val week = mWeekDate.split("-")
                if (week.size == 3) {
                    var year = week[0].toInt()
                    var month = week[1].toInt()
                    var day = week[2].toInt()
                    val currentDate: String =
                        "$year" + "-" + (if (month < 10) "0$month" else month.toString()) + "-" + (if (day < 10) "0$day" else day.toString())
                    FullWeekSelectDialog.Builder(requireContext())
                        .setGravity(Gravity.BOTTOM)
                        .setTitle(getString(R.string.弹窗_选择日期))
                        .setConfirm(getString(R.string.弹窗_确定))
                        .setCancel(getString(R.string.弹窗_取消))
                        .setSelectDate(currentDate)
                        .setHeight(ScreenUtils.getAppScreenHeight())
                        .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_100))
                        .setListener(StationFullWeekListener(this@StationFullDetailFragment))
                        .show()
                }
            } else if (mDateType == 2) {//月
                // The month label 'yyyy-MM' gets '-01' appended so the picker receives a full
                // date. Days are hidden, and the chosen month runs from day 01 to its day count.
                DateDialog.Builder(requireContext())
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate("${tvDate?.text}-01")
                    .setIgnoreDay()
                    .setListener(object : DateDialog.OnListener {
                        override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                            val selectMonth: String =
                                "$year" + "-" + (if (month < 10) "0$month" else month.toString())
                            tvDate?.text = selectMonth
                            mStartTime = "$selectMonth-01 00:00:00"
                            val days = CalendarUtil.getMonthDaysCount(year, month)
                            mEndTime = "$selectMonth-$days 23:59:59"
                            mCurrentVM.getStationStatistics(
                                lifecycleOwner,
                                mContext,
                                stationId,
                                2,
                                mStartTime,
                                mEndTime,
                                true,
                                mType
                            )
                            refreshStationTime()
                        }
                    })
                    .show()
            } else if (mDateType == 3) {//年
                // The year picker ends at next year, since the bound is the current year plus one.
                // The label gets '-01-01' appended for the picker.
                val calendar: Calendar = Calendar.getInstance()
                // 年
                val year: Int = calendar.get(Calendar.YEAR) + 1 // 获取年份
                DateDialog.Builder(requireContext(), endYear = year)
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate("${tvDate?.text}-01-01")
                    .setIgnoreDay()
                    .setIgnoreMonth()
                    .setListener(object : DateDialog.OnListener {
                        override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                            tvDate?.text = "$year"
                            mStartTime = "$year-01-01 00:00:00"
                            mEndTime = "$year-12-31 23:59:59"
                            mCurrentVM.getStationStatistics(
                                lifecycleOwner,
                                mContext,
                                stationId,
                                3,
                                mStartTime,
                                mEndTime,
                                true,
                                mType
                            )
                            refreshStationTime()
                        }
                    })
                    .show()
            }
        }
        // The left arrow steps one unit back. Each branch parses the label (or mWeekDate for
        // weeks), subtracts one day, week, month or year, and refuses anything before 2000-01-01
        // with a toast. That early return also skips refreshStationTime.
        ClickUtil.applySingleDebouncing(ivDateLeft) {
            if (mDateType == 0) {//日
                val calendar: Calendar = Calendar.getInstance()
                val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val startDate: Date = sdf.parse("${tvDate?.text}")!!
                calendar.time = startDate
                calendar.add(Calendar.DATE, -1)

                val cSystemDate: Calendar = Calendar.getInstance()
                val systemDate: Date = SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.getDefault()
                ).parse("2000-01-01")
                cSystemDate.time = systemDate!!
                // Compares the new day's midnight with midnight of 2000-01-01, so that day itself
                // is still allowed.
                if (calendar.timeInMillis < cSystemDate.timeInMillis) {
                    toast(R.string.公共_超出设置范围)
                    return@applySingleDebouncing
                } else {
                    val beforeTime: String =
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
                    tvDate?.text = beforeTime
                    mStartTime = "$beforeTime 00:00:00"
                    mEndTime = "$beforeTime 23:59:59"
                    mCurrentVM.getListPowerData(
                        this@StationFullDetailFragment,
                        mContext,
                        stationId,
                        mDateType,
                        mStartTime,
                        mEndTime,
                        mType
                    )
                }
            } else if (mDateType == 1) {//周
                // Weeks step from mWeekDate rather than the label, because the label holds a
                // range.
                val calendar: Calendar = Calendar.getInstance()
                calendar.time = SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.getDefault()
                ).parse(mWeekDate)!!
                calendar.add(Calendar.DATE, -7)

                val cSystemDate: Calendar = Calendar.getInstance()
                val systemDate: Date = SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.getDefault()
                ).parse("2000-01-01")
                cSystemDate.time = systemDate!!
                if (calendar.timeInMillis < cSystemDate.timeInMillis) {
                    toast(R.string.公共_超出设置范围)
                    return@applySingleDebouncing
                } else {
                    val beforeWeekBegin =
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
                    // When mWeekDate is a Sunday, as initView's fallback makes it, stepping 7 days
                    // keeps it a Sunday. In a Monday-first week a Sunday is the last day, so
                    // getWeekFirstDay returns it unchanged as the start and adds 6 for the
                    // Saturday end.
                    mWeekDate = beforeWeekBegin

                    // 显示上周第一天
                    val startTime: String = getWeekFirstDay(true)
                    //显示上周最后一天
                    val endTime: String = getWeekFirstDay(false)
                    tvDate?.text = "$startTime ~ $endTime"
                    mStartTime = "$startTime 00:00:00"
                    mEndTime = "$endTime 23:59:59"
                    mCurrentVM.getStationStatistics(
                        lifecycleOwner,
                        mContext,
                        stationId,
                        1,
                        mStartTime,
                        mEndTime,
                        true,
                        mType
                    )
                }
            } else if (mDateType == 2) {//月
                // Months are stepped from the first day of the labelled month, so no day overflow
                // occurs. The end day is the day count of the month reached, passed as a 1-based
                // month.
                val calendar: Calendar = Calendar.getInstance()
                val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                val date: Date = sdf.parse("${tvDate?.text}")!!
                calendar.time = date
                calendar.add(Calendar.MONTH, -1)

                val cSystemDate: Calendar = Calendar.getInstance()
                val systemDate: Date = SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.getDefault()
                ).parse("2000-01-01")
                cSystemDate.time = systemDate!!

                if (calendar.timeInMillis < cSystemDate.timeInMillis) {
                    toast(R.string.公共_超出设置范围)
                    return@applySingleDebouncing
                } else {
                    val beforeMonth: String =
                        SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(calendar.time)
                    tvDate?.text = beforeMonth
                    mStartTime = "$beforeMonth-01 00:00:00"
                    val days = CalendarUtil.getMonthDaysCount(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1
                    )
                    mEndTime = "$beforeMonth-$days 23:59:59"
                    mCurrentVM.getStationStatistics(
                        lifecycleOwner,
                        mContext,
                        stationId,
                        2,
                        mStartTime,
                        mEndTime,
                        true,
                        mType
                    )
                }
            } else if (mDateType == 3) {//年
                // Years follow the same pattern, with bounds from 01-01 to 12-31 of the year
                // reached.
                val calendar: Calendar = Calendar.getInstance()
                val sdf: SimpleDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
                val date: Date = sdf.parse("${tvDate?.text}")!!
                calendar.time = date
                calendar.add(Calendar.YEAR, -1)

                val cSystemDate: Calendar = Calendar.getInstance()
                val systemDate: Date = SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.getDefault()
                ).parse("2000-01-01")
                cSystemDate.time = systemDate!!
                if (calendar.timeInMillis < cSystemDate.timeInMillis) {
                    toast(R.string.公共_超出设置范围)
                    return@applySingleDebouncing
                } else {
                    val beforeYear: String =
                        SimpleDateFormat("yyyy", Locale.getDefault()).format(calendar.time)
                    tvDate?.text = beforeYear
                    mStartTime = "$beforeYear-01-01 00:00:00"
                    mEndTime = "$beforeYear-12-31 23:59:59"

                    mCurrentVM.getStationStatistics(
                        lifecycleOwner,
                        mContext,
                        stationId,
                        3,
                        mStartTime,
                        mEndTime,
                        true,
                        mType
                    )
                }
            }
            // Runs after every branch that was not refused, saving whichever period was set. For
            // date types outside 0 to 3 it saves the unchanged period.
            refreshStationTime()
        }
        // The right arrow mirrors the left one but checks an upper limit instead of 2000-01-01,
        // and each view has its own bound against the current time.
        ClickUtil.applySingleDebouncing(ivDateRight) {
            if (mDateType == 0) {//日
                val calendar: Calendar = Calendar.getInstance()
                val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val date: Date = sdf.parse("${tvDate?.text}")!!
                calendar.time = date
                calendar.add(Calendar.DATE, 1)

                val cSystemDate: Calendar = Calendar.getInstance()
                // The bound is now plus 24 hours, or 86,400,000 ms. A new day is accepted when its
                // midnight is not later than that, so from today the next day's midnight passes
                // and the one after does not.
                val systemDate: Long = System.currentTimeMillis()
                val day: Long = 24 * 60 * 60 * 1000
                cSystemDate.timeInMillis = systemDate + day
                val systemDateTime = cSystemDate.timeInMillis

                val selectDateTime = calendar.timeInMillis
                if (selectDateTime > systemDateTime) {
                    toast(R.string.提示_时间不能晚于当前时间)
                    return@applySingleDebouncing
                } else {
                    val afterTime =
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
                    tvDate?.text = afterTime
                    mStartTime = "$afterTime 00:00:00"
                    mEndTime = "$afterTime 23:59:59"
                    mCurrentVM.getListPowerData(
                        this@StationFullDetailFragment,
                        mContext,
                        stationId,
                        mDateType,
                        mStartTime,
                        mEndTime,
                        mType
                    )
                }
            } else if (mDateType == 1) {//周
                val calendar: Calendar = Calendar.getInstance()
                calendar.time = SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.getDefault()
                ).parse(mWeekDate)!!
                calendar.add(Calendar.DATE, 7)

                // A week is accepted while its starting Sunday is not after the current moment; a
                // start even a minute ahead is refused.
                val systemDateTime = System.currentTimeMillis()
                val selectDateTime = calendar.timeInMillis
                if (selectDateTime > systemDateTime) {
                    toast(R.string.提示_时间不能晚于当前时间)
                    return@applySingleDebouncing
                } else {
                    val beforeWeekBegin =
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
                    mWeekDate = beforeWeekBegin

                    // 显示下周第一天
                    val startTime: String = getWeekFirstDay(true)
                    //显示下周最后一天
                    val endTime: String = getWeekFirstDay(false)
                    tvDate?.text = "$startTime ~ $endTime"
                    mStartTime = "$startTime 00:00:00"
                    mEndTime = "$endTime 23:59:59"
                    mCurrentVM.getStationStatistics(
                        lifecycleOwner,
                        mContext,
                        stationId,
                        1,
                        mStartTime,
                        mEndTime,
                        true,
                        mType
                    )
                }
            } else if (mDateType == 2) {//月
                val calendar: Calendar = Calendar.getInstance()
                val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                val date: Date = sdf.parse("${tvDate?.text}")!!
                calendar.time = date
                calendar.add(Calendar.MONTH, 1)
                val afterSystemTime =
                    SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(calendar.time)

                // The bound is the first day of the month after the current one: today's 'yyyy-MM'
                // is parsed back to its first day and one month is added. A step reaching that
                // month passes, and any later one is refused.
                val cSystemDate: Calendar = Calendar.getInstance()
                val systemDateS: String =
                    SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(System.currentTimeMillis())
                val systemDate: Date = SimpleDateFormat(
                    "yyyy-MM",
                    Locale.getDefault()
                ).parse(systemDateS)
                cSystemDate.time = systemDate!!
                cSystemDate.add(Calendar.MONTH, 1)

                val systemDateTime = cSystemDate.timeInMillis
                val selectDateTime = calendar.timeInMillis
                if (selectDateTime > systemDateTime) {
                    toast(R.string.提示_时间不能晚于当前时间)
                    return@applySingleDebouncing
                } else {
                    tvDate?.text = afterSystemTime
                    mStartTime = "$afterSystemTime-01 00:00:00"
                    val days = CalendarUtil.getMonthDaysCount(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1
                    )
                    mEndTime = "$afterSystemTime-$days 23:59:59"
                    mCurrentVM.getStationStatistics(
                        lifecycleOwner,
                        mContext,
                        stationId,
                        2,
                        mStartTime,
                        mEndTime,
                        true,
                        mType
                    )
                }
            } else if (mDateType == 3) {//年
                val calendar: Calendar = Calendar.getInstance()
                val sdf: SimpleDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
                val date: Date = sdf.parse("${tvDate?.text}")!!
                calendar.time = date
                calendar.add(Calendar.YEAR, 1)
                val afterSystemTime = SimpleDateFormat("yyyy", Locale.getDefault()).format(calendar.time)

                // Years use the same kind of bound, the first day of next year. The label can
                // reach next year but not beyond, matching the year picker's end.
                val cSystemDate: Calendar = Calendar.getInstance()
                val systemDateS: String =
                    SimpleDateFormat("yyyy", Locale.getDefault()).format(System.currentTimeMillis())
                val systemDate: Date = SimpleDateFormat(
                    "yyyy",
                    Locale.getDefault()
                ).parse(systemDateS)
                cSystemDate.time = systemDate!!
                cSystemDate.add(Calendar.YEAR, 1)

                val systemDateTime = cSystemDate.timeInMillis
                val selectDateTime = calendar.timeInMillis
                if (selectDateTime > systemDateTime) {
                    toast(R.string.提示_时间不能晚于当前时间)
                    return@applySingleDebouncing
                } else {
                    tvDate?.text = afterSystemTime
                    mStartTime = "${afterSystemTime}-01-01 00:00:00"
                    mEndTime = "${afterSystemTime}-12-31 23:59:59"
                    mCurrentVM.getStationStatistics(
                        lifecycleOwner,
                        mContext,
                        stationId,
                        3,
                        mStartTime,
                        mEndTime,
                        true,
                        mType
                    )
                }
            }
            // Saves the period. Refused steps returned earlier and never reach this call.
            refreshStationTime()
        }
    }


    /**
     * Starts loading the type list for the view and registers the observers. Curve types are
     * fetched only when the view model holds none yet, while energy types are fetched every time.
     * Day-view chart data is requested by the curveTypes observer, which LiveData also calls with
     * a list already present when observing starts.
     */
    override fun initData() {
        if (mDateType == 0) {//曲线
            if (mCurrentVM.curveTypes.value == null || mCurrentVM.curveTypes.value!!.isEmpty()) {
                mCurrentVM.listPowerType(this, mContext, stationId.toString(), true, true) // 加载曲线类型
            }
        } else {
            mCurrentVM.listElectricityType(this, mContext, stationId.toString(), true, true)// 加载电量类型
        }
        initObserver()
    }

    /**
     * Stores the current week start and bounds in StationTimeUtil under mDateType. A later
     * instance with the same date type reads them back in initView through getTimeData.
     */
    public fun refreshStationTime() {
        StationTimeUtil.putTimeData(
            mDateType, StationTimeBean(
                mWeekDate,
                mStartTime,
                mEndTime
            )
        )
    }

    /**
     * Dispatches view-model results by action string: single-series and multi-series chart data,
     * failure, and the waiting dialog. Separate observers react to curveTypes by rebuilding mType
     * and fetching curves, and to powerStatisticData by drawing one line per series.
     */
    private fun initObserver() {
        mCurrentVM.action?.observe(this) {
            when (it.action) {
                "ACTION_GET_STATION_CHART_DATA_SUCCESS" -> {

                    // msg is cast to StationChartDataBean for this action. Without listUnit, both
                    // the label and the bar unit use kW.
                    val data = it.msg as StationChartDataBean
                    //显示单位
                    var unitS = "kW"
                    if (data.listUnit != null) {
                        unitS = data.listUnit!!
                        tvChartUnit?.text = "${getString(R.string.图表_单位)} : ${data.listUnit}"
                    } else {
                        tvChartUnit?.text = "${getString(R.string.图表_单位)} : kW"
                    }

                    /*不等于null时*/
                    if (data?.chartValue != null && data.chartValue!!.size > 0) {
                        ivChartEmpty?.visibility = View.GONE
                        if (lineType) {
                            lineChart?.visibility = View.VISIBLE
                        } else {
                            barChart?.visibility = View.VISIBLE
                        }

                        // chartList is the response's own list, so the notes, padding and
                        // formatting below change the received bean as well.
                        val chartList = data!!.chartValue ?: arrayListOf()
                        //设置备注名称
                        data!!.chartValue?.forEach {
                            if (lineType) {
                                it.note = getString(R.string.电站_发电功率)
                            } else {
                                it.note = getString(R.string.电站详情_发电量)
                            }
                        }
                        //补齐为7条数据，两侧填充空数据
                        if (mDateType == 4) {
                            val paddingSize: Int =
                                7 - (chartList.size) //计算需要填充的空数据数量
                            val leftPadding = paddingSize / 2 //左侧填充数量
                            val rightPadding = paddingSize - leftPadding //右侧填充数量

                            //添加左侧空数据
                            for (i in 0 until leftPadding) {
                                // 创建 time 和 value 为空的数据
                                val emptyItem: ChartDataBean = ChartDataBean()
                                emptyItem.time = ""
                                emptyItem.value = ""
                                chartList.add(0, emptyItem)
                            }
                            //添加右侧空数据
                            for (i in 0 until rightPadding) {
                                // 创建 time 和 value 为空的数据
                                val emptyItem: ChartDataBean = ChartDataBean()
                                emptyItem.time = ""
                                emptyItem.value = ""
                                chartList.add(emptyItem)
                            }
                        }
                        // 接受数据
                        mCurrentChartData.clear()
                        mCurrentChartData.addAll(chartList)
                        // 设置折线和柱状图数据
                        if (lineType) {
                            // formatChartValues rounds values to 3 decimals for the line and 2 for
                            // bars before drawing.
                            formatChartValues(chartList,3)
                            ChartHelper.setMultLineDataForMore(
                                mContext,
                                lineChart!!,
                                arrayListOf(chartList),
                                arrayListOf(ChartHelper.lineLegendColors[0])
                            )
                        } else {
                            val chartType = mDateType
                            formatChartValues(chartList,2)
                            // Bars in views 1 to 3 take the first bar legend colour; any other
                            // date type takes the first entry of colorList.
                            ChartHelper.setMultBarChartForMore(
                                barChart!!,
                                arrayListOf(chartList),
                                arrayListOf(if (chartType in 1..3) ChartHelper.barLegendColors[0] else ChartHelper.colorList[0]),
                                unit = unitS
                            )
                        }
                    } else {
                        if (lineType) {
                            lineChart?.visibility = View.GONE
                        } else {
                            barChart?.visibility = View.GONE
                        }
                        ivChartEmpty?.visibility = View.VISIBLE
                    }
                }

                "ACTION_GET_STATION_CHART_DATA_FAIL" -> {
                    // A failed request shows the empty image and hides the current chart, leaving
                    // the unit label as it was.
                    ivChartEmpty?.visibility = View.VISIBLE
                    if (lineType) {
                        lineChart?.visibility = View.GONE
                    } else {
                        barChart?.visibility = View.GONE
                    }
                }

                "ACTION_GET_STATION_CHART_MULT_DATA_SUCCESS" -> {
                    // With as?, a payload of another type gives null and is handled as empty
                    // below.
                    val dataList = it.msg as? ArrayList<StationChartDataBean>
                    var unitS = "kW"
                    // The unit comes from the first series only, falling back to kW when it is
                    // missing.
                    if ((dataList?.size ?: 0) > 0) {
                        val data = dataList?.getOrNull(0)
                        if (data != null) {
                            if (data.listUnit != null) {
                                tvChartUnit?.text =
                                    "${getString(R.string.图表_单位)} : ${data.listUnit}"
                                unitS = data.listUnit ?: "kW"
                            } else {
                                tvChartUnit?.text =
                                    "${getString(R.string.图表_单位)} : kW"
                            }
                        }
                    }
                    // Visibility is decided from the first series alone; see applyChartVisibility.
                    applyChartVisibility(dataList)
                    // Date type 4 pads every series to 7 slots the same way as the single-series
                    // case. A series without a chartValue list is skipped by the return@forEach.
                    if (mDateType == 4) {
                        dataList?.forEach {
                            //计算左右需要填充的数量
                            val paddingSize: Int = 7 - (it.chartValue?.size ?: return@forEach)
                            val leftPadding = paddingSize / 2
                            val rightPadding = paddingSize - leftPadding

                            //添加左侧填充数据
                            for (i in 0 until leftPadding) {
                                val footChartItem = ChartDataBean()
                                footChartItem.time = ""
                                footChartItem.value = ""
                                it.chartValue!!.add(0, footChartItem)
                            }
                            //添加右侧填充数据
                            for (i in 0 until rightPadding) {
                                val footChartItem = ChartDataBean()
                                footChartItem.time = ""
                                footChartItem.value = ""
                                it.chartValue!!.add(footChartItem)
                            }
                        }
                    }

                    // Rebuilt from scratch each time, with one list per series in response order
                    // and every point's note set to its series name.
                    mCurrentChartListData.clear()
                    // 设置多条折线或柱状图数据
                    dataList?.forEach{
                        // 以名称作为每个数据点的备注
                        it.chartValue?.forEach {item ->
                            item.note = it.name ?: ""
                        }
                        mCurrentChartListData.add(it.chartValue ?: arrayListOf())
                    }
                    // Lines get 3 decimals and the line legend palette. Bars get 2 decimals and
                    // the bar legend palette for date types 1 to 4, or colorList otherwise.
                    if (lineType) {
                        for (item in mCurrentChartListData) {
                            formatChartValues(item, 3)
                        }
                        ChartHelper.setMultLineDataForMore(
                            mContext,
                            lineChart!!,
                            mCurrentChartListData,
                            colorList = ChartHelper.lineLegendColors
                        )
                    } else {
                        val chartType = mDateType
                        for (item in mCurrentChartListData) {
                            formatChartValues(item, 2)
                        }
                        ChartHelper.setMultBarChartForMore(
                            barChart!!,
                            mCurrentChartListData,
                            colorList = if (chartType in 1..4) ChartHelper.barLegendColors else ChartHelper.colorList,
                            unit = unitS
                        )
                    }
                    val noteData = arrayListOf<String>()
                    dataList?.forEach {
                        noteData.add(it.name ?: "")
                    }
                }

                "ACTION_GET_STATION_PIE_DATA_SUCCESS" -> {
                    val data = it.msg as ArrayList<String>
                }

                "ACTION_GET_STATION_MORE_DATA_SUCCESS" -> {
                    val data = it.msg as ArrayList<StationMoreInfoBean>
                    Log.i("TAG-TAG", "=>")
                }

                "startWaiting" -> {
                    showWaitDialog()
                }

                "stopWaiting" -> {
                    dismissWaitDialog()
                }

                else -> {

                }
            }
        }
        // Each new curve list resets mType to the codes of items that have a non-empty type and
        // defaultShow 1, joined with a trailing comma, such as 'a,b,'; any earlier picker choice
        // is replaced. Curves are then fetched, and a pending picker request opens the dialog with
        // the new list.
        mCurrentVM.curveTypes.observe(this) {
            if (it != null) {
                mType = ""
                for (item in it) {
                    if(!TextUtils.isEmpty(item.type)){
                        if(item?.defaultShow != null && item.defaultShow == 1) {
                            mType+="${item.type},"
                        }
                    }
                }

                mCurrentVM.getListPowerData(
                    this,
                    mContext,
                    stationId,
                    mDateType,
                    mStartTime,
                    mEndTime,
                    mType
                )
                if(showCurveType){
                    showCurveType = false
                    showCurveTypeDialog(it)
                }
            }
        }
        // Draws one line per entry of powerStatisticOutputs. The empty image depends only on
        // whether the first entry has points; the chart is still drawn with whatever series exist.
        mCurrentVM.powerStatisticData.observe(this) { dataList ->
            if (dataList.unit != null) {
                tvChartUnit?.text = " : ${dataList.unit}"
            } else {
                tvChartUnit?.text = " : kW"
            }
            if ((dataList.powerStatisticOutputs?.size ?: 0) > 0) {
                val mListData = dataList.powerStatisticOutputs
                if (mListData != null && mListData[0]?.statisticOutputList != null && (mListData[0]?.statisticOutputList?.size
                        ?: 0) > 0
                ) {
                    ivChartEmpty?.visibility = View.GONE
                } else {
                    ivChartEmpty?.visibility = View.VISIBLE
                }
            } else {
                ivChartEmpty?.visibility = View.VISIBLE
            }

            // 为每条数据创建独立的ChartDataBean列表
            var mListData: ArrayList<ArrayList<ChartDataBean>> = arrayListOf()
            nameList.clear()
            // Points are copied into new ChartDataBean objects, one list per series. Each series
            // is coloured by its index modulo the palette size, so with a palette of n colours,
            // series n reuses colour 0.
            dataList?.powerStatisticOutputs?.forEachIndexed { index, item ->
                nameList.add(item.name ?: "")
                val listValue = arrayListOf<ChartDataBean>()
                
                // 为每个数据点创建新的ChartDataBean对象
                item?.statisticOutputList?.forEach { data ->
                    val chartDataBean = ChartDataBean()
                    chartDataBean.time = data.time
                    chartDataBean.value = data.value
                    // 为每条线使用独立的颜色
                    chartDataBean.color = ChartHelper.lineLegendColors[index % ChartHelper.lineLegendColors.size]
                    chartDataBean.note = item.name ?: ""
                    listValue.add(chartDataBean)
                }
                mListData.add(listValue)
            }
            // 格式化每个图表的数据值
            for (item in mListData) {
                formatChartValues(item,3)
            }
            // Drawn into lineChart, which is created only in day view, with the response unit
            // passed to the chart helper.
            ChartHelper.setMultLineDataForMore(
                mContext,
                lineChart!!,
                mListData,
                colorList = ChartHelper.lineLegendColors,
                unit = dataList.unit ?: ""
            )
            // Replaces the provisional ' : unit' text set at the top with the labelled form.
            tvChartUnit?.text = "${getString(R.string.图表_单位)} : ${dataList.unit}"
        }
        mCurrentVM.powerStatisticOutputs.observe(this) {
        }
    }

    //按周一开始的周取其周日，isSunDay 为 false 时再往后推六天
    private fun getWeekFirstDay(isSunDay: Boolean): String {
        // Reads mWeekDate. A Calendar for Locale.FRANCE uses Monday as the first day of the week,
        // so setting DAY_OF_WEEK to SUNDAY moves to the Sunday that closes that week: a Wednesday
        // maps 4 days forward and a Sunday maps to itself.
        val calendar: Calendar = Calendar.getInstance(Locale.FRANCE)
        val date: Date = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        ).parse(mWeekDate)!!
        calendar.time = date
        calendar[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY

        return if (isSunDay) {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 6)
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        }
    }

    //按周一开始的周取其周日，isSunDay 为 false 时再往后推六天
    private fun getWeekFirstDay(today: String, isSunDay: Boolean): String {
        // The same computation on a given yyyy-MM-dd string instead of mWeekDate, so initView can
        // use it before mWeekDate is set.
        val calendar: Calendar = Calendar.getInstance(Locale.FRANCE)
        val date: Date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(today)!!
        calendar.time = date
        calendar[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY

        return if (isSunDay) {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 6)
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        }
    }

    /**
     * Replaces the energy-type selection and fetches statistics again for the current period. It
     * runs in lifecycleScope, so nothing is sent once the fragment's lifecycle is destroyed.
     */
    fun setBarType(barType: String) {
        lifecycleScope.launch {
            mType = barType
            mCurrentVM.getStationStatistics(this@StationFullDetailFragment, mContext, stationId, mDateType, mStartTime, mEndTime, true, mType)
        }
    }

    /**
     * Stores the given list as the view model's barTypes and sets mType to the codes of items with
     * defaultShow 1, joined with a trailing comma as in the curve observer, then fetches
     * statistics again. A null list changes nothing.
     */
    fun setBarTypeList(barTypes: List<CurveTypeBean>?) {
        if (barTypes != null && mCurrentVM != null) {
            // Assigning value directly is a LiveData setValue, which must run on the main thread.
            mCurrentVM!!.barTypes.value = barTypes
            var type: String = ""
            for (item in barTypes) {
                if (!TextUtils.isEmpty(item.type)) {
                    if (item?.defaultShow != null && item.defaultShow == 1) {
                        type += "${item.type},"
                    }
                }
            }
            mType = type
            mCurrentVM.getStationStatistics(this@StationFullDetailFragment,mContext,stationId, mDateType, mStartTime, mEndTime,true,mType)
        }
    }

    /*显示等待Dialog*/
    @Synchronized
    private fun showWaitDialog() {
        // Any dialog still open is dismissed first, so repeated startWaiting actions leave one
        // dialog on screen.
        waitDialog?.dismiss()
        waitDialog = DialogPlus.newDialog(mContext)
            .setContentHolder(ViewHolder(R.layout.wait_dialog))
            .setContentBackgroundResource(R.drawable.shape_white_corner_16_trans)
            .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setGravity(Gravity.CENTER).create()
        waitDialog?.show()
    }

    /*隐藏等待Dialog*/
    @Synchronized
    private fun dismissWaitDialog() {
        // Dismissal waits 100 ms on the UI thread, so a dialog that is shown and stopped quickly
        // stays up briefly. The lambda dismisses whichever dialog waitDialog holds when it runs.
        ThreadUtils.runOnUiThreadDelayed({
                                             waitDialog?.dismiss()
                                         }, 100)
    }

    override fun onDestroy() {
        // Also closes the waiting dialog; the dismissal is posted and runs after super.onDestroy.
        dismissWaitDialog()
        super.onDestroy()
    }

    /**
     * Treats the data as empty when the list is null or empty, or when its first series has no
     * points, even if later series have some. Empty hides the current chart, its legend and the
     * unit label and shows the empty image; otherwise it does the reverse. Returns the empty flag.
     */
    fun applyChartVisibility(data: ArrayList<StationChartDataBean>?): Boolean {
        val isEmpty = when {
            data == null || data.size <= 0 -> true

            data[0].chartValue == null -> true

            data[0].chartValue?.size == 0 -> true

            else -> false
        }

        if (isEmpty) {
            ivChartEmpty?.visibility = View.VISIBLE
            if (lineType) {
                lineChart?.visibility = View.GONE
                lineChart?.let { it.legend.isEnabled = false }
            } else {
                barChart?.visibility = View.GONE
                barChart?.let { it.legend.isEnabled = false }
            }
            tvChartUnit?.visibility = View.GONE
        } else {
            ivChartEmpty?.visibility = View.GONE
            if (lineType) {
                lineChart?.visibility = View.VISIBLE
                lineChart?.let {
                    it.legend.isEnabled = true
                }
            } else {
                barChart?.visibility = View.VISIBLE
                barChart?.let {
                    it.legend.isEnabled = true
                }
            }
            tvChartUnit?.visibility = View.VISIBLE

        }
        return isEmpty
    }

    /**
     * Rewrites each numeric value with num decimals using Locale.US, so the separator is a dot:
     * '12.3456' with 3 gives '12.346' and '5' with 2 gives '5.00'. Non-numeric values and null
     * stay as they were.
     */
    private fun formatChartValues(chartList: ArrayList<ChartDataBean>?,num:Int) {
        chartList?.forEach { item ->
            item.value = item.value
                ?.toDoubleOrNull()
                ?.let { String.format(Locale.US, "%." + num + "f", it) }
                ?: item.value
        }
    }
}
