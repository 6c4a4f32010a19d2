/*
 * Shows one station's chart on a full-screen page for a single period mode read from the
 * arguments. Date type 0 draws a multi-series power line chart for one day, and every other mode
 * draws energy bars for a week, month, year or other span. initView restores or computes the shown
 * range and builds the matching chart, then initListener wires the pickers, arrows and type
 * selector, and initData sends the first request and registers the observers. Each picker or arrow
 * change rewrites the label, mStartTime and mEndTime together, asks StationVm again with mType and
 * saves the range through refreshStationTime. VM results arrive through the action stream and
 * observable fields, which fill the chart, the empty-state image, the unit label and the legend
 * footer.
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
import com.blankj.utilcode.util.ViewUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.haibin.calendarview.CalendarUtil
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.DateDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog
import com.zallavia.main.ui.station.StationAction
import com.zallavia.main.ui.station.StationChartDataBean
import com.zallavia.main.ui.station.StationMoreInfoBean
import com.zallavia.main.ui.station.StationVm
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.bean.CurveTypeBean
import com.zallavia.main.ui.station.bean.StationCurveDataBean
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
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Built through newInstance, whose bundle keys match the lazy argument reads below. All period and
 * selection state lives in mutable fields on the fragment, so the listeners, dialogs and observers
 * all read and rewrite the same range and type values.
 */
class StationFullDetailForMicroFragment : AppVmFragment<StationVm>() {

    /**
     * Only one of the two charts is ever created, chosen by lineType in initView, and the other
     * stays null. Code that dereferences a chart with !! relies on the mode matching the chart
     * that was built.
     */
    var lineChart: LineChart? = null
    var barChart: BarChart? = null

    //0:默认 1：周 2：月 3：年
    val mDateType: Int by lazy {
        // Read once from the "dateType" argument set by newInstance, and it falls back to 0, the
        // single-day line chart, when there are no arguments. Values above 3 still reach the
        // bar-chart branches in the observers, which treat mode 4 specially.
        arguments?.getInt("dateType") ?: 0
    }
    val stationId: Long by lazy {
        // Station id sent with every VM request: its string form goes to the type-list calls and
        // the Long form to the data calls.
        arguments?.getLong("stationId") ?: 0L
    }
    val stationType: Int by lazy {
        // Station kind from the "type" argument, consulted only in initView: for kinds 7, 6 and 4
        // the selector is shown in day mode and removed otherwise, and other kinds keep the
        // layout's visibility.
        arguments?.getInt("type") ?: 0
    }
    /**
     * Set in initView to mDateType == 0, so day mode draws lines and every other mode draws bars.
     * The observers and the legend footer branch on this flag.
     */
    var lineType = true //true:线 false：柱

    var showBarType = false
    /**
     * Set when the selector is tapped before the curve types have loaded, so the curveTypes
     * observer opens the dialog once the list arrives and then clears the flag.
     */
    var showCurveType = false

    /**
     * Holds the current loading dialog. showWaitDialog replaces it, and dismissWaitDialog closes
     * whichever dialog is stored when its delayed task runs.
     */
    var waitDialog: DialogPlus? = null
    val llMoreChart: LinearLayout? by lazy {
        // The view lookups below are lazy and read from mView, so they must first be touched after
        // the layout is inflated. A lookup made while mView is null stays cached as null for the
        // fragment's lifetime.
        mView?.findViewById<LinearLayout>(R.id.ll_station_detail_chart)
    }
    val clChartSelector: ConstraintLayout? by lazy {
        mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_chart_selector)
    }
    val ivDateLeft: AppCompatImageView? by lazy {
        mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_chart_selector_left)
    }
    val ivDateRight: AppCompatImageView? by lazy {
        mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_chart_selector_right)
    }
    val tvDate: AppCompatTextView? by lazy {
        mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_chart)
    }
    val tvChartUnit: AppCompatTextView? by lazy {
        mView?.findViewById<AppCompatTextView>(R.id.tv_chart_unit)
    }

    //曲线选择
    val tvCurveSelection: TextView? by lazy {
        mView?.findViewById<TextView>(R.id.tv_curve_selection)
    }

    //暂无数据
    val ivChartEmpty: AppCompatImageView? by lazy {
        mView?.findViewById<AppCompatImageView>(R.id.iv_chart_empty)
    }

    val llChartBottom: LinearLayout? by lazy { //折线图下方文字
        mView?.findViewById<LinearLayout>(R.id.ll_chart_bottom)
    }
    /**
     * Second legend row, which receives entries from the fifth name onward.
     */
    val llChartBottomSecond: LinearLayout? by lazy {
        mView?.findViewById<LinearLayout>(R.id.ll_chart_bottom_second)
    }

    /**
     * Group hidden together with the date label and arrows when a mode has no date range.
     */
    val gDate: Group? by lazy {
        mView?.findViewById<Group>(R.id.g_date)
    }

    //曲线名词解释
    val ivPowerQuestion: AppCompatImageView? by lazy {
        mView?.findViewById<AppCompatImageView>(R.id.iv_power_question)
    }

    /**
     * Sunday that starts the shown week, as "yyyy-MM-dd". Only week mode reads it, and the week
     * arrows rebuild the whole range from it.
     */
    var mWeekDate: String = ""
    /**
     * Range bounds sent with each data request, as "yyyy-MM-dd HH:mm:ss" strings covering whole
     * days from 00:00:00 to 23:59:59. They stay empty when the mode has no range.
     */
    var mStartTime: String = ""
    var mEndTime: String = ""
    /**
     * Comma-separated type codes for the selected curves or the selected energy type. Day mode may
     * hold up to four codes, and bar modes hold one, which is turned into an Int with
     * NumberUtil.parseInt before each statistics call.
     */
    var mType: String = ""

    /**
     * One list per dataset of the multi-series response, rebuilt each time that response arrives
     * and passed whole to the ChartHelper multi-series setters.
     */
    var mCurrentChartListData = ArrayList<ArrayList<ChartDataBean>>()

    //选中的电量类型名称
    var mSelectBarName: String = ""

    /**
     * Refilled with the point beans of each single-series response after any padding. The decimal
     * formatting that follows changes those same beans.
     */
    var mCurrentChartData = ArrayList<ChartDataBean>()

    /**
     * Series names from the last power-curve response, in response order, which is also the order
     * of the legend entries.
     */
    var nameList = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_station_full_detail_for_micro
    }

    /**
     * Restores or computes the shown range for the current mode, sets the date label, builds the
     * matching chart and wires the controls. The first request in initData sends the range set
     * here.
     */
    override fun initView() {
        val hasDdateType = StationTimeUtil.hasDdateType(mDateType)
        // A range saved earlier by refreshStationTime for this same date type wins over today's
        // defaults. Each branch below computes defaults only while mStartTime is still empty.
        var timeData = StationTimeUtil.getTimeData(mDateType)
        if (timeData != null) {
            mStartTime = timeData.startTime
            mEndTime = timeData.endTime
            mWeekDate = timeData.weekDate
        }

        // Builds today's date as zero-padded strings, so month 3 and day 7 become "03" and "07"
        // and the joined text parses as yyyy-MM-dd.
        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR).toString()
        var month = (calendar.get(Calendar.MONTH) + 1).toString()
        var dayOfTime = calendar.get(Calendar.DATE).toString()
        if (month.length == 1) {
            month = "0$month"
        }
        if (dayOfTime.length == 1) {
            dayOfTime = "0$dayOfTime"
        }

        // Only day mode makes the power-curve help icon visible. Other modes keep whatever
        // visibility the layout gives it.
        if (mDateType == 0) {
            ivPowerQuestion?.visibility = View.VISIBLE
            // With no saved range, day mode shows today and covers it from 00:00:00 to 23:59:59.
            if (TextUtils.isEmpty(mStartTime)) {
                val date = "$year-$month-$dayOfTime"
                tvDate?.text = date
                mStartTime = "$date 00:00:00"
                mEndTime = "$date 23:59:59"
            } else {
                // With a saved range, the label shows only the date part of the saved start,
                // reformatted through milliseconds.
                val date = TimeUtils.millis2String(
                    TimeUtils.string2Millis(mStartTime),
                    TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                )
                tvDate?.text = date
            }
        } else if (mDateType == 1) {
            if (TextUtils.isEmpty(mStartTime)) {
                // Today is kept when it is a Sunday, and otherwise the calendar goes back 7 days.
                // getWeekFirstDay then moves to the Sunday of that Monday-first week. On a
                // Wednesday, 7 days back is the prior Wednesday, whose week ends on the Sunday
                // three days before today, so the range runs from that Sunday to the Saturday
                // after today. Either way the result is the Sunday-to-Saturday week that contains
                // today.
                val date = SimpleDateFormat("yyyy-MM-dd").parse("$year-$month-$dayOfTime")
                val instance = Calendar.getInstance()
                if (instance.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                    instance.time = date
                    instance.add(Calendar.DAY_OF_MONTH, -7)
                }
                // Start and end are both formatted from the same calendar time, and only the
                // boolean decides between that week's Sunday and Sunday plus six days.
                val formatStart = SimpleDateFormat("yyyy-MM-dd").format(instance.time)
                val weekFirstDay = getWeekFirstDay(formatStart, true)
                val formatEnd = SimpleDateFormat("yyyy-MM-dd").format(instance.time)
                val weekEndDay = getWeekFirstDay(formatEnd, false)
                // mWeekDate keeps the Sunday so the arrows and the week picker can step from it
                // later.
                mWeekDate = weekFirstDay
                tvDate?.text = "$weekFirstDay ~ $weekEndDay"
                mStartTime = "$weekFirstDay 00:00:00"
                mEndTime = "$weekEndDay 23:59:59"
            } else {
                // With a saved range, the label is rebuilt from the day parts of the saved start
                // and end.
                val startTime = TimeUtils.millis2String(
                    TimeUtils.string2Millis(mStartTime),
                    TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                )
                val endTime = TimeUtils.millis2String(
                    TimeUtils.string2Millis(mEndTime),
                    TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                )
                tvDate?.text = "$startTime ~ $endTime"
            }
        } else if (mDateType == 2) {
            if (TextUtils.isEmpty(mStartTime)) {
                // The month default runs from the first of this month to its last day. The day
                // count comes from CalendarUtil, which is given a one-based month, so a 30-day
                // month ends at "-30 23:59:59".
                val dateStr = "$year-$month"
                tvDate?.text = dateStr
                mStartTime = "$dateStr-01 00:00:00"
                mEndTime = "$dateStr-${
                    CalendarUtil.getMonthDaysCount(
                        year.toInt(),
                        month.toInt()
                    )
                } 23:59:59"
            } else {
                val date = TimeUtils.millis2String(
                    TimeUtils.string2Millis(mStartTime),
                    TimeUtils.getSafeDateFormat("yyyy-MM")
                )
                tvDate?.text = date
            }
        } else if (mDateType == 3) {
            if (TextUtils.isEmpty(mStartTime)) {
                // The year default covers January 1 through December 31 of the current year.
                tvDate?.text = year
                mStartTime = "$year-01-01 00:00:00"
                mEndTime = "$year-12-31 23:59:59"
            } else {
                val date = TimeUtils.millis2String(
                    TimeUtils.string2Millis(mStartTime),
                    TimeUtils.getSafeDateFormat("yyyy")
                )
                tvDate?.text = date
            }
        } else {
            // Applies to modes outside 0 to 3. When StationTimeUtil.hasDdateType reports false for
            // the mode, the range is cleared and every date control is hidden, so later requests
            // carry empty bounds.
            if (!hasDdateType) {
                mStartTime = ""
                mEndTime = ""
                tvDate?.visibility = View.INVISIBLE
                ivDateLeft?.visibility = View.INVISIBLE
                ivDateRight?.visibility = View.INVISIBLE
                gDate?.visibility = View.INVISIBLE
            }
        }

        //这几类电站只有每日情况下才显示曲线选择按钮
        if (stationType == 7 || stationType == 6 || stationType == 4) {
            if (mDateType == 0) {
                tvCurveSelection?.visibility = View.VISIBLE
            } else {
                tvCurveSelection?.visibility = View.GONE
            }
        }

        //曲线选择按钮文字设置
        tvCurveSelection?.text =
            if (mDateType == 0) getString(R.string.曲线选择) else getString(R.string.电量选择)

        //曲线类型筛选
        ClickUtil.applySingleDebouncing(tvCurveSelection) {
            // Day mode edits the curves, and its dialog allows up to four picks, while other modes
            // edit the energy type with a single pick. When the VM holds no list yet, the list is
            // requested first, and for curves showCurveType lets the curveTypes observer open the
            // dialog when the list arrives.
            if (mDateType == 0) {
                if (mCurrentVM.curveTypes.value.isNullOrEmpty()) {
                    mCurrentVM.listPowerType(
                        this@StationFullDetailForMicroFragment,
                        mContext,
                        stationId.toString(),
                        true
                    )
                    showCurveType = true
                } else {
                    // The !! is backed by the isNullOrEmpty check just above.
                    showCurveTypeDialog(mCurrentVM.curveTypes.value!!, false)
                }
            } else {
                if (mCurrentVM.barTypes.value.isNullOrEmpty()) {
                    mCurrentVM.listElectricityType(
                        this@StationFullDetailForMicroFragment,
                        mContext,
                        stationId.toString(),
                        true
                    )
                    showBarType = true
                } else {
                    showCurveTypeDialog(mCurrentVM.barTypes.value!!, true)
                }
            }
        }

        lineType = mDateType == 0

        if (lineType) {
            // The chart is built in code and added with height 0 and weight 1, so it fills
            // whatever height the container leaves. The params given to addView replace the
            // MATCH_PARENT ones set just before.
            lineChart = LineChart(context)
            lineChart!!.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            llMoreChart?.addView(
                lineChart,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1F
                )
            )
        } else {
            barChart = BarChart(context)
            barChart!!.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            llMoreChart?.addView(
                barChart,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1F
                )
            )
        }

        if (lineType) {
            // ChartHelper receives the empty chart and its label before any data exists. Every
            // later data call draws into this same chart instance.
            ChartHelper.loadLineChart(
                mContext, lineChart!!,
                getString(R.string.首页_发电功率)
            )
        } else {
            ChartHelper.loadBarChart(
                mContext, barChart!!,
                getString(R.string.电站详情_发电量)
            )
        }

        // Listeners are wired last, after the label and range fields hold their first values,
        // because the arrow handlers parse the label text back.
        initListener()
    }


    /**
     * Opens the type dialog, for curves when isBar is false (up to four picks) or for the energy
     * type when isBar is true (one pick). Entries already in mType are preselected by matching
     * each bean's type against the comma-split codes, so mType "2,5" preselects the beans whose
     * type is "2" or "5". On confirm, mType is rebuilt and the matching request is sent with the
     * current mode and range.
     */
    private fun showCurveTypeDialog(curveTypes: List<CurveTypeBean>, isBar: Boolean) {
        val curveTypeList = ArrayList<String>()
        curveTypes.forEachIndexed { index, curveType ->
            curveTypeList.add(curveType.name.toString())
        }
        val selectedList: List<String> = mType.split(",")

        val selected = ArrayList<Int>()
        curveTypes.forEachIndexed { index, curveTypeBean ->
            if (selectedList.any { type -> type == curveTypeBean.type }) {
                selected.add(index)
            }
        }
        if (isBar) {
            SelectCurveTypeDialog.Builder(mContext)
                .setTitle("")
                .setList(curveTypeList)
                .setMaxSelect(1)
                .setWidth(ScreenUtils.getAppScreenWidth() / 2)
                .setSelect(selected)
                .setListener(object : SelectCurveTypeDialog.OnListener<String> {
                    override fun onSelected(dialog: BaseDialog?, data: HashMap<Int, String>) {
                        // Joins the chosen codes in the map's iteration order and then cuts the
                        // trailing comma. Picking nothing leaves type empty.
                        var type = ""
                        data.entries.forEach {
                            type += "${curveTypes[it.key].type},"
                        }
                        if (type.endsWith(",")) {
                            type = type.substring(0, type.length - 1)
                        }

                        mType = type
                        // The bar name, used in the legend and as each bar's note, changes only
                        // when exactly one entry was picked.
                        if (data.size == 1) {
                            mSelectBarName = data.entries.first().value ?: ""
                        }
                        // The single code is parsed to an Int for the statistics request, which
                        // reuses the fragment's current mode and range.
                        mCurrentVM.getStationStatistics(
                            this@StationFullDetailForMicroFragment,
                            mContext,
                            stationId,
                            NumberUtil.parseInt(type),
                            mDateType,
                            mStartTime,
                            mEndTime
                        )
                        // The chosen type is also handed to the host through saveBarType when the
                        // host is StationFullScreenActivity.
                        if (mDateType != 0) {
                            val attachActivity = attachActivity
                            if (attachActivity != null && attachActivity is StationFullScreenActivity) {
                                attachActivity.saveBarType(type)
                            }
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {

                    }
                })
                .show()
        } else {
            SelectCurveTypeDialog.Builder(mContext)
                .setTitle("")
                .setList(curveTypeList)
                .setMaxSelect(4)
                .setWidth(ScreenUtils.getAppScreenWidth() / 2)
                .setSelect(selected)
                .setListener(object : SelectCurveTypeDialog.OnListener<String> {
                    override fun onSelected(dialog: BaseDialog?, data: HashMap<Int, String>) {
                        var type = ""
                        data.entries.forEach {
                            type += "${curveTypes[it.key].type},"
                        }
                        if (type.endsWith(",")) {
                            type = type.substring(0, type.length - 1)
                        }

                        // mType now holds all picked curve codes joined by commas, and the
                        // power-data request sends that string unchanged with the current day's
                        // range.
                        mType = type

                        mCurrentVM.getListPowerData(
                            this@StationFullDetailForMicroFragment,
                            mContext,
                            stationId,
                            type,
                            mDateType,
                            mStartTime,
                            mEndTime
                        )
                    }

                    override fun onCancel(dialog: BaseDialog?) {

                    }
                })
                .show()
        }
    }

    /**
     * Wires the help icon, the date label, which opens a picker for the current mode, and the
     * previous and next arrows. Each path that changes the period rewrites the label, mStartTime
     * and mEndTime together, requests data and saves the range. The day, month and year arrows
     * parse the label text back, so its per-mode format (yyyy-MM-dd, yyyy-MM, yyyy) has to stay as
     * written here.
     */
    private fun initListener() {
        ClickUtils.applySingleDebouncing(ivPowerQuestion) {
            // Shows the explanatory text for the power curve, and confirming only closes the
            // dialog.
            val content = getString(R.string.功率曲线_名词解释)
            AppDialog.showNoticeDialog(mContext, content, object : ScrollMessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                }
            })
        }
        ClickUtil.applySingleDebouncing(tvDate) {
            // Each mode opens its own picker. In day mode the picker starts on the label's date.
            if (mDateType == 0) {
                DateDialog.Builder(requireContext())
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate(tvDate?.text.toString())
                    .setListener(object : DateDialog.OnListener {
                        override fun onSelected(
                            dialog: BaseDialog?,
                            year: Int,
                            month: Int,
                            day: Int
                        ) {
                            // The picker's month is one-based (DateDialog), so it is used as
                            // given.
                            val monthStr =
                                if (month < 10) "0$month" else "$month"
                            // A day of 9 becomes "09", so the joined text keeps the yyyy-MM-dd
                            // form that the arrows parse.
                            val dayOfMonth = if (day < 10) "0$day" else "$day"
                            val time = "$year-$monthStr-$dayOfMonth"
                            tvDate?.text = time
                            mStartTime = "$time 00:00:00"
                            mEndTime = "$time 23:59:59"

                            // Day mode asks for curve data instead of statistics, sending every
                            // selected curve code in mType.
                            mCurrentVM.getListPowerData(
                                this@StationFullDetailForMicroFragment,
                                mContext,
                                stationId,
                                mType,
                                mDateType,
                                mStartTime,
                                mEndTime
                            )

                            // The range is saved after the request is sent, so StationTimeUtil
                            // holds the range just requested.
                            refreshStationTime()
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                        }
                    })
                    .show()
            } else if (mDateType == 1) {
                // mWeekDate is split and re-padded so the week dialog always gets yyyy-MM-dd. A
                // value that does not split into exactly three parts opens no dialog.
                val split = mWeekDate.split("-")
                if (split.size == 3) {
                    val year = split[0].toInt()
                    val month = split[1].toInt()
                    val day = split[2].toInt()
                    val selectTime = "$year-${if (month < 10) "0$month" else "$month"}-${if (day < 10) "0$day" else "$day"}"

                    // No range changes in this handler: the picked week goes to
                    // WeekSelectListener, which is given this fragment.
                    FullWeekSelectDialog.Builder(requireContext())
                            .setGravity(Gravity.BOTTOM)
                            .setTitle(getString(R.string.弹窗_选择日期))
                            .setConfirm(getString(R.string.弹窗_确定))
                            .setCancel(getString(R.string.弹窗_取消))
                            .setSelectDate(selectTime)
                            .setHeight(ScreenUtils.getAppScreenHeight())
                            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_100))
                            .setListener(WeekSelectListener(this@StationFullDetailForMicroFragment))
                            .show()
                }
            } else if (mDateType == 2) {
                // The month picker needs a full date, so "-01" is appended to the yyyy-MM label
                // and the day column is hidden.
                DateDialog.Builder(requireContext())
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate(tvDate?.text.toString() + "-01")
                    .setIgnoreDay()
                    .setListener(object : DateDialog.OnListener {
                        override fun onSelected(
                            dialog: BaseDialog?,
                            year: Int,
                            month: Int,
                            day: Int
                        ) {
                            val monthStr =
                                if (month < 10) "0$month" else "$month"
                            // A pick of month 2 pads to "02". The range then runs from the 1st to
                            // the day count that CalendarUtil returns for that year and month.
                            val time = "$year-$monthStr"
                            tvDate?.text = time
                            mStartTime = "$time-01 00:00:00"
                            mEndTime = "$time-${
                                CalendarUtil.getMonthDaysCount(
                                    year,
                                    month
                                )
                            } 23:59:59"

                            // Bar modes send one Int type code and pass the mode as the literal 2,
                            // which equals mDateType in this branch.
                            mCurrentVM.getStationStatistics(
                                this@StationFullDetailForMicroFragment,
                                mContext,
                                stationId,
                                NumberUtil.parseInt(mType),
                                2,
                                mStartTime,
                                mEndTime
                            )

                            refreshStationTime()
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                        }
                    })
                    .show()
            } else if (mDateType == 3) {
                // The year picker ends at next year. Appending "-01-01" turns the yyyy label into
                // a full date for the dialog, and both the month and day columns are hidden.
                val year = Calendar.getInstance().get(Calendar.YEAR) + 1
                DateDialog.Builder(requireContext(), endYear = year)
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate(tvDate?.text.toString() + "-01-01")
                    .setIgnoreDay()
                    .setIgnoreMonth()
                    .setListener(object : DateDialog.OnListener {
                        override fun onSelected(
                            dialog: BaseDialog?,
                            year: Int,
                            month: Int,
                            day: Int
                        ) {
                            // A year pick covers January 1 through December 31.
                            val time = "$year"
                            tvDate?.text = time
                            mStartTime = "$year-01-01 00:00:00"
                            mEndTime = "$year-12-31 23:59:59"

                            mCurrentVM.getStationStatistics(
                                this@StationFullDetailForMicroFragment,
                                mContext,
                                stationId,
                                NumberUtil.parseInt(mType),
                                3,
                                mStartTime,
                                mEndTime
                            )

                            refreshStationTime()
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                        }
                    })
                    .show()
            }
        }
        // Steps back one day, week, month or year from the shown period. Any result earlier than
        // the floor date parsed in each branch is refused with a toast, and the handler returns
        // before any field changes or anything is saved.
        ClickUtil.applySingleDebouncing(ivDateLeft) {
            if (mDateType == 0) {
                val instance = Calendar.getInstance()
                val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // Parses the yyyy-MM-dd label, so the label and mStartTime must describe the same
                // day.
                instance.time = formatter.parse(tvDate?.text.toString())
                instance.add(Calendar.DATE, -1)
                val calendar = Calendar.getInstance()
                calendar.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                if (instance.timeInMillis < calendar.timeInMillis) {
                    toast(R.string.公共_超出设置范围)
                    return@applySingleDebouncing
                }
                val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(instance.time)
                tvDate?.text = date
                mStartTime = "$date 00:00:00"
                mEndTime = "$date 23:59:59"

                mCurrentVM.getListPowerData(
                    this@StationFullDetailForMicroFragment,
                    mContext,
                    stationId,
                    mType,
                    mDateType,
                    mStartTime,
                    mEndTime
                )
            } else if (mDateType == 1) {
                val instance = Calendar.getInstance()
                val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // Week steps start from mWeekDate, not from the label. getWeekFirstDay, called on
                // the new Sunday, returns that same Sunday and the Saturday six days later.
                instance.time = formatter.parse(mWeekDate)
                instance.add(Calendar.DATE, -7)
                val calendar = Calendar.getInstance()
                calendar.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                if (instance.timeInMillis < calendar.timeInMillis) {
                    toast(R.string.公共_超出设置范围)
                    return@applySingleDebouncing
                }
                val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(instance.time)
                mWeekDate = date
                val startDate = getWeekFirstDay(true)
                val endDate = getWeekFirstDay(false)
                tvDate?.text = "$startDate ~ $endDate"
                mStartTime = "$startDate 00:00:00"
                mEndTime = "$endDate 23:59:59"

                // The type code is mType parsed to an Int, and the mode is passed as the literal
                // that matches this branch.
                mCurrentVM.getStationStatistics(
                    getLifecycleOwner(),
                    mContext,
                    stationId,
                    NumberUtil.parseInt(mType),
                    1,
                    mStartTime,
                    mEndTime
                )
            } else if (mDateType == 2) {
                val instance = Calendar.getInstance()
                val formatter = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                // Parsing yyyy-MM yields the 1st of the month, so stepping back one month lands on
                // the 1st of the previous month and the floor check compares first days.
                instance.time = formatter.parse(tvDate?.text.toString())
                instance.add(Calendar.MONTH, -1)
                val calendar = Calendar.getInstance()
                calendar.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                if (instance.timeInMillis < calendar.timeInMillis) {
                    toast(R.string.公共_超出设置范围)
                    return@applySingleDebouncing
                }
                val date = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(instance.time)
                tvDate?.text = date
                mStartTime = "$date-01 00:00:00"
                // Calendar months are zero-based, so the value is raised by one before
                // CalendarUtil counts the days: Calendar.MONTH 3 is passed as month 4.
                mEndTime = "$date-${
                    CalendarUtil.getMonthDaysCount(
                        instance.get(Calendar.YEAR),
                        instance.get(Calendar.MONTH) + 1
                    )
                } 23:59:59"

                mCurrentVM.getStationStatistics(
                    getLifecycleOwner(),
                    mContext,
                    stationId,
                    NumberUtil.parseInt(mType),
                    2,
                    mStartTime,
                    mEndTime
                )
            } else if (mDateType == 3) {
                val instance = Calendar.getInstance()
                val formatter = SimpleDateFormat("yyyy", Locale.getDefault())
                // Parsing yyyy yields January 1 of that year, so the year steps and the floor
                // check compare January 1 values.
                instance.time = formatter.parse(tvDate?.text.toString())
                instance.add(Calendar.YEAR, -1)
                val calendar = Calendar.getInstance()
                calendar.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                if (instance.timeInMillis < calendar.timeInMillis) {
                    toast(R.string.公共_超出设置范围)
                    return@applySingleDebouncing
                }
                val date = SimpleDateFormat("yyyy", Locale.getDefault()).format(instance.time)
                tvDate?.text = date
                mStartTime = "$date-01-01 00:00:00"
                mEndTime = "$date-12-31 23:59:59"

                mCurrentVM.getStationStatistics(
                    getLifecycleOwner(),
                    mContext,
                    stationId,
                    NumberUtil.parseInt(mType),
                    3,
                    mStartTime,
                    mEndTime
                )
            }

            // Reached only when no branch returned early, so a refused step saves nothing.
            refreshStationTime()
        }
        // Steps forward one period, mirroring the left arrow, with an upper bound instead of the
        // floor, checked before any field changes.
        ClickUtil.applySingleDebouncing(ivDateRight) {
            if (mDateType == 0) {
                val instance = Calendar.getInstance()
                val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                instance.time = formatter.parse(tvDate?.text.toString())
                instance.add(Calendar.DATE, 1)
                // The next day's midnight may be at most 24 hours (1000 * 60 * 60 * 24 ms) past
                // the current moment.
                if (instance.timeInMillis > System.currentTimeMillis() + 1000 * 60 * 60 * 24) {
                    toast(R.string.提示_时间不能晚于当前时间)
                    return@applySingleDebouncing
                }
                val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(instance.time)
                tvDate?.text = date
                mStartTime = "$date 00:00:00"
                mEndTime = "$date 23:59:59"

                mCurrentVM.getListPowerData(
                    this@StationFullDetailForMicroFragment,
                    mContext,
                    stationId,
                    mType,
                    mDateType,
                    mStartTime,
                    mEndTime
                )
            } else if (mDateType == 1) {
                val instance = Calendar.getInstance()
                val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                instance.time = formatter.parse(mWeekDate)
                instance.add(Calendar.DATE, 7)
                // A week is refused when its Sunday lies after the current moment.
                if (instance.timeInMillis > System.currentTimeMillis()) {
                    toast(R.string.提示_时间不能晚于当前时间)
                    return@applySingleDebouncing
                }
                val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(instance.time)
                mWeekDate = date

                val startDate = getWeekFirstDay(true)
                val endDate = getWeekFirstDay(false)
                tvDate?.text = "$startDate ~ $endDate"
                mStartTime = "$startDate 00:00:00"
                mEndTime = "$endDate 23:59:59"

                mCurrentVM.getStationStatistics(
                    getLifecycleOwner(),
                    mContext,
                    stationId,
                    NumberUtil.parseInt(mType),
                    1,
                    mStartTime,
                    mEndTime
                )
            } else if (mDateType == 2) {
                val instance = Calendar.getInstance()
                val formatter = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                instance.time = formatter.parse(tvDate?.text.toString())
                instance.add(Calendar.MONTH, 1)
                val date = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(instance.time)

                // The upper bound is the first of the current month plus one month. The stepped
                // month's first day may not be later than that.
                val calendar = Calendar.getInstance()
                val dateStr =
                    SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(System.currentTimeMillis())
                calendar.time =
                    SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse(dateStr)
                calendar.add(Calendar.MONTH, 1)
                if (instance.timeInMillis > calendar.timeInMillis) {
                    toast(R.string.提示_时间不能晚于当前时间)
                    return@applySingleDebouncing
                }

                tvDate?.text = date
                mStartTime = "$date-01 00:00:00"
                mEndTime = "$date-${
                    CalendarUtil.getMonthDaysCount(
                        instance.get(Calendar.YEAR),
                        instance.get(Calendar.MONTH) + 1
                    )
                } 23:59:59"

                mCurrentVM.getStationStatistics(
                    getLifecycleOwner(),
                    mContext,
                    stationId,
                    NumberUtil.parseInt(mType),
                    2,
                    mStartTime,
                    mEndTime
                )
            } else if (mDateType == 3) {
                val instance = Calendar.getInstance()
                val formatter = SimpleDateFormat("yyyy", Locale.getDefault())
                instance.time = formatter.parse(tvDate?.text.toString())
                instance.add(Calendar.YEAR, 1)
                val date = SimpleDateFormat("yyyy", Locale.getDefault()).format(instance.time)

                // The same bound applies per year: the stepped year's January 1 may not be later
                // than January 1 of next year.
                val calendar = Calendar.getInstance()
                val dateStr =
                    SimpleDateFormat("yyyy", Locale.getDefault()).format(System.currentTimeMillis())
                calendar.time =
                    SimpleDateFormat("yyyy", Locale.getDefault()).parse(dateStr)
                calendar.add(Calendar.YEAR, 1)
                if (instance.timeInMillis > calendar.timeInMillis) {
                    toast(R.string.提示_时间不能晚于当前时间)
                    return@applySingleDebouncing
                }

                tvDate?.text = date
                mStartTime = "$date-01-01 00:00:00"
                mEndTime = "$date-12-31 23:59:59"

                mCurrentVM.getStationStatistics(
                    getLifecycleOwner(),
                    mContext,
                    stationId,
                    NumberUtil.parseInt(mType),
                    3,
                    mStartTime,
                    mEndTime
                )
            }

            refreshStationTime()
        }
    }

    /**
     * Sends the first request for the mode and then registers the observers. Day mode asks for the
     * curve types only when none are cached, and the curveTypes observer then picks the first type
     * and loads the curves. Bar modes request statistics at once, using mType when it is set and
     * otherwise the first cached bar type.
     */
    override fun initData() {
        if (mDateType == 0) {
            if (mCurrentVM.curveTypes.value.isNullOrEmpty()) {
                mCurrentVM.listPowerType(
                    this@StationFullDetailForMicroFragment,
                    mContext,
                    stationId.toString(),
                    true
                )
            }
        } else {
            if (mType.isEmpty()) {
                // With no mType, the first entry of barTypes supplies the code, and an empty or
                // missing list passes null to NumberUtil.parseInt.
                mCurrentVM.getStationStatistics(
                    this@StationFullDetailForMicroFragment, mContext, stationId,
                    NumberUtil.parseInt(
                        if (mCurrentVM.barTypes.value.isNullOrEmpty()) null else mCurrentVM.barTypes.value?.get(
                            0
                        )?.type
                    ),
                    mDateType, mStartTime, mEndTime
                )
            } else {
                mCurrentVM.getStationStatistics(
                    this@StationFullDetailForMicroFragment, mContext, stationId,
                    NumberUtil.parseInt(mType),
                    mDateType, mStartTime, mEndTime
                )
            }
        }

        initObserver()
    }

    /**
     * Stores the current week start and range under this mode in StationTimeUtil. initView reads
     * them back through getTimeData, so a later fragment for the same mode opens on this range
     * instead of today.
     */
    fun refreshStationTime() {
        StationTimeUtil.putTimeData(
            mDateType,
            StationTimeBean(mWeekDate, mStartTime, mEndTime)
        )
    }

    /**
     * Registers the handlers that turn VM results into the chart. The action stream carries
     * single-series and multi-series results, failures and the wait-dialog signals. curveTypes
     * picks the default curve and opens a pending dialog, and powerStatisticData draws the
     * day-mode curves. These handlers dereference the chart from initView with !!, so the chart
     * for the current mode must exist.
     */
    private fun initObserver() {
        mCurrentVM?.action?.observe(
            this@StationFullDetailForMicroFragment,
            object : DataObserver<StationAction> {
                override fun onChanged(action: StationAction) {
                    // Dispatches on plain action strings, and any string not listed is ignored.
                    val type = action.action
                    when (type) {
                        "ACTION_GET_STATION_CHART_DATA_SUCCESS" -> {
                            // The unit label falls back to kW when the response carries no unit.
                            val data = action.msg as StationChartDataBean
                            if (data.listUnit != null) {
                                tvChartUnit?.text =
                                    getString(R.string.图表_单位) + " : " + (data?.listUnit)
                            } else {
                                tvChartUnit?.text = getString(R.string.图表_单位) + " : kW"
                            }
                            // An empty list shows the empty image, hides the chart and returns
                            // from onChanged, which also skips the legend footer. A null list also
                            // shows the empty image but still reaches the footer call at the end.
                            if (data.chartValue != null) {
                                if (data.chartValue?.size!! > 0) {
                                    ivChartEmpty?.visibility = View.GONE
                                    if (lineType) {
                                        lineChart?.visibility = View.VISIBLE
                                    } else {
                                        barChart?.visibility = View.VISIBLE
                                    }
                                } else {
                                    ivChartEmpty?.visibility = View.VISIBLE
                                    if (lineType) {
                                        lineChart?.visibility = View.GONE
                                    } else {
                                        barChart?.visibility = View.GONE
                                    }
                                    return
                                }
                                // Each point's note is set to the power label for lines or the
                                // energy label for bars. Outside day mode it is then overwritten
                                // with mSelectBarName, the chosen energy type.
                                val data = data.chartValue ?: ArrayList()
                                data.forEach {
                                    it.note = if (lineType) getString(R.string.电站_发电功率) else getString(R.string.电站详情_发电量)
                                }

                                if (mDateType != 0) {
                                    data.forEach {
                                        it.note = mSelectBarName
                                    }
                                }

                                // Mode 4 pads the list to seven points, with the odd extra slot on
                                // the right. Three points give leftSize 4, so two blanks go before
                                // and two after, and four points give one before and two after.
                                // With seven or more points both loops run zero times.
                                if (mDateType == 4) {
                                    //不足七个时左右补空数据
                                    val size = data.size
                                    val leftSize = 7 - size
                                    val lfToRt = leftSize / 2
                                    val rtToLf = leftSize - lfToRt
                                    for (i in 0 until lfToRt) {
                                        val dateBean = ChartDataBean()
                                        dateBean.time = ""
                                        dateBean.value = ""
                                        data.add(0, dateBean)
                                    }
                                    for (i in 0 until rtToLf) {
                                        val dateBean = ChartDataBean()
                                        dateBean.time = ""
                                        dateBean.value = ""
                                        data.add(dateBean)
                                    }
                                }

                                mCurrentChartData.clear()
                                mCurrentChartData.addAll(data)

                                // Lines keep three decimals and bars two. formatChartValues
                                // rewrites the values in place before the data goes to
                                // ChartHelper.
                                if (lineType) {
                                    formatChartValues(data, 3)
                                    ChartHelper.setLineData(
                                        mContext,
                                        lineChart!!,
                                        data,
                                        "",
                                        true
                                    )
                                } else {
                                    when (mDateType) {
                                        1 -> {
                                            //每周
                                            formatChartValues(data, 2)
                                            ChartHelper.setBarData(
                                                mContext,
                                                barChart!!,
                                                data,
                                                "",
                                                true,
                                                true
                                            )
                                        }

                                        // Month and year bars pass the date label plus "-" as the
                                        // third argument, while week, mode 4 and other modes pass
                                        // an empty string and an extra true.
                                        2 -> {
                                            formatChartValues(data, 2)
                                            //每月
                                            ChartHelper.setBarData(
                                                mContext,
                                                barChart!!,
                                                data,
                                                "${tvDate?.text}-",
                                                true
                                            )
                                        }

                                        3 -> {
                                            formatChartValues(data, 2)
                                            //每年
                                            ChartHelper.setBarData(
                                                mContext,
                                                barChart!!,
                                                data,
                                                "${tvDate?.text}-",
                                                true
                                            )
                                        }

                                        4 -> {
                                            formatChartValues(data, 2)
                                            ChartHelper.setBarData(
                                                mContext,
                                                barChart!!,
                                                data,
                                                "",
                                                true,
                                                true
                                            )
                                        }

                                        else -> {
                                            formatChartValues(data, 2)
                                            ChartHelper.setBarData(
                                                mContext,
                                                barChart!!,
                                                data,
                                                "",
                                                true,
                                                true
                                            )
                                        }
                                    }
                                }
                            } else {
                                if (lineType) {
                                    lineChart?.visibility = View.GONE
                                } else {
                                    barChart?.visibility = View.GONE
                                }
                                ivChartEmpty?.visibility = View.VISIBLE
                            }
                            // An empty name list makes loadChartFooter draw a single legend entry
                            // for the one series.
                            loadChartFooter(java.util.ArrayList<String>())
                        }
                        "ACTION_GET_STATION_CHART_DATA_FAIL" -> {
                            // A failed request only swaps in the empty image. The unit label and
                            // the footer keep their previous content.
                            ivChartEmpty?.visibility = View.VISIBLE
                            if (lineType) {
                                lineChart?.visibility = View.GONE
                            } else {
                                barChart?.visibility = View.GONE
                            }
                        }

                        "ACTION_GET_STATION_CHART_MULT_DATA_SUCCESS" -> {
                            // Only the first dataset decides the unit label and whether the chart
                            // or the empty image shows. Later datasets are not checked here.
                            val chartDatas = action.msg as? ArrayList<StationChartDataBean>
                            if ((chartDatas?.size ?: 0) > 0) {
                                val chartData = chartDatas?.get(0)
                                if (chartData != null) {
                                    if (chartData.listUnit != null) {
                                        tvChartUnit?.text =
                                            getString(R.string.图表_单位) + " : " + (chartData?.listUnit)
                                    } else {
                                        tvChartUnit?.text = getString(R.string.图表_单位) + " : kW"
                                    }
                                }
                            }

                            if (chartDatas != null && chartDatas.size > 0 && chartDatas.get(0).chartValue != null && chartDatas.get(
                                    0
                                ).chartValue?.size != 0
                            ) {
                                ivChartEmpty?.visibility = View.GONE
                                if (lineType) {
                                    lineChart?.visibility = View.VISIBLE
                                } else {
                                    barChart?.visibility = View.VISIBLE
                                }
                            } else {
                                ivChartEmpty?.visibility = View.VISIBLE
                                if (lineType) {
                                    lineChart?.visibility = View.GONE
                                } else {
                                    barChart?.visibility = View.GONE
                                }
                                // Returns from onChanged before any drawing or footer update.
                                return
                            }
                            // In mode 4 each dataset is padded to seven points in place, with the
                            // same split as the single-series case.
                            if (mDateType == 4) {
                                for (chartData in chartDatas) {
                                    val data = chartData?.chartValue
                                    //不足七个时左右补空数据
                                    val size = data!!.size
                                    val leftSize = 7 - size
                                    val lfToRt = leftSize / 2
                                    val rtToLf = leftSize - lfToRt
                                    for (i in 0 until lfToRt) {
                                        val dateBean = ChartDataBean()
                                        dateBean.time = ""
                                        dateBean.value = ""
                                        data.add(0, dateBean)
                                    }
                                    for (i in 0 until rtToLf) {
                                        val dateBean = ChartDataBean()
                                        dateBean.time = ""
                                        dateBean.value = ""
                                        data.add(dateBean)
                                    }
                                }
                            }

                            // Each series' points are tagged with their dataset name, and the list
                            // keeps response order, which is the same order the footer names use
                            // below.
                            mCurrentChartListData.clear()
                            for (chartData in chartDatas) {

                                val data = chartData.chartValue
                                data?.forEach {
                                    it.note = chartData?.name ?: ""
                                }

                                mCurrentChartListData.add(data!!)
                            }

                            // All series are formatted, to three decimals for lines or two for
                            // bars, before one multi-series call draws them with
                            // ChartHelper.colorList.
                            if (lineType) {
                                mCurrentChartListData.forEach {
                                    formatChartValues(it, 3)
                                }
                                ChartHelper.setMultLineData(
                                    mContext,
                                    lineChart!!,
                                    mCurrentChartListData,
                                    ChartHelper.colorList
                                )
                            } else {
                                when (mDateType) {
                                    1 -> {
                                        //每周
                                        mCurrentChartListData.forEach {
                                            formatChartValues(it, 2)
                                        }
                                        ChartHelper.setMultBarChart(
                                            barChart!!,
                                            mCurrentChartListData,
                                            ChartHelper.colorList,
                                            "",
                                            true,
                                            true
                                        )
                                    }

                                    2 -> {
                                        //每月
                                        mCurrentChartListData.forEach {
                                            formatChartValues(it, 2)
                                        }
                                        ChartHelper.setMultBarChart(
                                            barChart!!,
                                            mCurrentChartListData,
                                            ChartHelper.colorList,
                                            "${tvDate?.text}-",
                                            true,
                                            true
                                        )
                                    }

                                    3 -> {
                                        //每年
                                        mCurrentChartListData.forEach {
                                            formatChartValues(it, 2)
                                        }
                                        ChartHelper.setMultBarChart(
                                            barChart!!,
                                            mCurrentChartListData,
                                            ChartHelper.colorList,
                                            "${tvDate?.text}-",
                                            true,
                                            true
                                        )
                                    }

                                    4 -> {
                                        mCurrentChartListData.forEach {
                                            formatChartValues(it, 2)
                                        }
                                        ChartHelper.setMultBarChart(
                                            barChart!!,
                                            mCurrentChartListData,
                                            ChartHelper.colorList,
                                            "",
                                            true,
                                            true
                                        )
                                    }

                                    else -> {
                                        mCurrentChartListData.forEach {
                                            formatChartValues(it, 2)
                                        }
                                        ChartHelper.setMultBarChart(
                                            barChart!!,
                                            mCurrentChartListData,
                                            ChartHelper.colorList,
                                            "",
                                            true,
                                            true
                                        )
                                    }
                                }
                            }
                            // Footer names follow dataset order, and a null name becomes an empty
                            // label.
                            var nameMutList = ArrayList<String>()
                            chartDatas.forEach {
                                nameMutList.add(it?.name ?: "")
                            }
                            loadChartFooter(nameMutList)
                        }

                        "ACTION_GET_STATION_MORE_DATA_SUCCESS" -> {
                            val data = action.msg as ArrayList<StationMoreInfoBean>
                            Log.i("TAG-TAG", "=>")
                        }
                        "ACTION_GET_STATION_PIE_DATA_SUCCESS" -> {
                            val data = action.msg as ArrayList<String>
                        }
                        "startWaiting" -> {
                            // The VM's startWaiting and stopWaiting actions open and close the
                            // loading dialog.
                            showWaitDialog()
                        }
                        "stopWaiting" -> {
                            dismissWaitDialog()
                        }
                    }
                }
            })
        //曲线选择
        mCurrentVM.curveTypes
            .observe(this@StationFullDetailForMicroFragment, object : DataObserver<List<CurveTypeBean>?> {
                // On a list, when no curve is chosen yet and the first bean has a non-empty type,
                // that type becomes mType and the day's curves are requested. A curve that is
                // already chosen is left alone. A pending tap recorded in showCurveType then opens
                // the dialog once and clears the flag.
                override fun onChanged(data: List<CurveTypeBean>?) {
                    if (data != null) {
                        if (mType.isEmpty() && data.isNotEmpty() && !TextUtils.isEmpty(data.get(0).type)) {
                            mType = data.get(0).type!!
                            mCurrentVM.getListPowerData(
                                this@StationFullDetailForMicroFragment,
                                mContext,
                                stationId,
                                mType,
                                mDateType,
                                mStartTime,
                                mEndTime
                            )
                        }

                        if (showCurveType) {
                            showCurveType = false
                            showCurveTypeDialog(data, false)
                        }
                    }

                }

            })
        mCurrentVM.powerStatisticData.observe(this@StationFullDetailForMicroFragment,
            object :
                DataObserver<StationCurveDataBean?> {
                // Turns the day's power outputs into one line series each. Every point takes the
                // time and value, a color from ChartHelper.colorList picked by series index modulo
                // the list size, and the output's name as its note; with five colors, for example,
                // the sixth series reuses the first. The names feed the legend footer in the same
                // order.
                override fun onChanged(data: StationCurveDataBean?) {
                    if (data?.unit != null) {
                        tvChartUnit?.text = " : " + (data?.unit ?: "")
                    } else {
                        tvChartUnit?.text = " : kW"
                    }
                    var ary = data?.powerStatisticOutputs

                    llChartBottom?.removeAllViews()
                    llChartBottomSecond?.removeAllViews()

                    // The empty image shows when there are no outputs or the first output has no
                    // points. The chart is not hidden and still receives the data below.
                    if ((ary?.size ?: 0) == 0 || ary?.get(0)?.statisticOutputList.isNullOrEmpty()) {
                        ivChartEmpty?.visibility = View.VISIBLE
                    } else {
                        ivChartEmpty?.visibility = View.GONE
                    }

                    var allChartData = java.util.ArrayList<ArrayList<ChartDataBean>>()
                    // nameList is a field reused across responses, so it is cleared first to keep
                    // names from an earlier response out of the legend.
                    nameList.clear()
                    ary?.forEachIndexed { i, outputs ->
                        nameList.add(outputs.name ?: "")
                        val tempChartData = ArrayList<ChartDataBean>()
                        outputs.statisticOutputList?.forEachIndexed { it, obj ->
                            var bean = ChartDataBean()
                            bean.time = obj?.time
                            bean.value = obj?.value
                            bean.color = ChartHelper.colorList[i % ChartHelper.colorList.size]
                            bean.note = outputs.name ?: ""
                            tempChartData.add(bean)
                        }
                        allChartData.add(tempChartData)
                    }
                    loadChartFooter(nameList)

                    // Every curve gets three decimals, applied in place before drawing.
                    allChartData.forEach {
                        formatChartValues(it, 3)
                    }

                    // Requires lineChart, which initView creates only in day mode.
                    ChartHelper.setMultLineData(
                        mContext,
                        lineChart!!,
                        allChartData,
                        ChartHelper.colorList,
                        data?.unit ?: ""
                    )
                    // The unit label is set again after drawing, now with the localized prefix,
                    // and this is the text that stays.
                    tvChartUnit?.text =
                        getString(R.string.图表_单位) + " : " + (data?.unit)
                }

            })
        mCurrentVM.powerStatisticOutputs
            .observe(this@StationFullDetailForMicroFragment, object :
                DataObserver<List<StationCurveDataBean.PowerStatisticOutputs>?> {
                override fun onChanged(data: List<StationCurveDataBean.PowerStatisticOutputs>?) {

                }
            })
    }

    //mDateType类型1周情况
    private fun getWeekFirstDay(isSunDay : Boolean) : String {

        // Locale.FRANCE gives a Monday-first week, so setting DAY_OF_WEEK to Sunday moves to the
        // Sunday that ends the Monday-to-Sunday week holding mWeekDate. A Sunday stays where it
        // is, and a Tuesday moves five days later. With isSunDay false, six days are added, giving
        // the Saturday that closes the displayed week.
        val cal = Calendar.getInstance(Locale.FRANCE)
        cal.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mWeekDate)
        cal[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY //星期日
        return if (isSunDay) {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
        } else {
            cal.add(Calendar.DATE, 6)
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
        }
    }

    //mDateType类型1周情况
    private fun getWeekFirstDay(date : String,isSunDay : Boolean) : String {
        // Does the same computation on a given date string instead of mWeekDate, which lets
        // initView use it before mWeekDate is set.
        val cal = Calendar.getInstance(Locale.FRANCE)
        cal.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)
        cal[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY //星期日
        return if (isSunDay) {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
        } else {
            cal.add(Calendar.DATE, 6)
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
        }
    }

    /**
     * Rebuilds both legend rows. An empty list adds one entry, labelled with the power text in
     * line mode or with mSelectBarName in bar mode. Otherwise each name gets an entry whose marker
     * comes from roundColorList for lines or gradientColorList for bars, by index modulo the list
     * size. Entries 0 to 3 go in the first row and the rest in the second, so six names give four
     * above and two below.
     */
    fun loadChartFooter(nameList: ArrayList<String>){
        if(nameList.isEmpty()){
            llChartBottom?.removeAllViews()
            llChartBottomSecond?.removeAllViews()
            ViewUtils.layoutId2View(R.layout.layout_chart_foot).let {
                val tvChartNote = it.findViewById<AppCompatTextView>(R.id.tv_chart_note)
                val vMarkView = it.findViewById<View>(R.id.v_mark_view)
                if (lineType) { //线图
                    tvChartNote?.setText("${getString(R.string.电站_发电功率)}")
                } else {
                    tvChartNote?.setText("${mSelectBarName}")
                }
                if (lineType) { //线图
                    vMarkView?.setBackgroundResource(R.drawable.rect_gradient_green)
                } else { //柱图
                    vMarkView?.setBackgroundResource(R.drawable.rect_gradient_green)
                }
                llChartBottom?.addView(it)
                //底部位置可以随着条目数量扩充而居中显示
                llChartBottom?.setLayoutParams(
                        (llChartBottom?.layoutParams as LinearLayout.LayoutParams).apply {
                            // Both rows are re-centered vertically on every call, and the cast
                            // assumes each row sits inside a LinearLayout.
                            gravity = Gravity.CENTER_VERTICAL
                        }
                )
            }
        }else{
            llChartBottom?.removeAllViews()
            llChartBottomSecond?.removeAllViews()
            nameList.forEachIndexed { i, s ->
                ViewUtils.layoutId2View(R.layout.layout_chart_foot).let { v ->
                    val tvChartNote = v.findViewById<AppCompatTextView>(R.id.tv_chart_note)
                    val vMarkView = v.findViewById<View>(R.id.v_mark_view)
                    tvChartNote.text = s
                    if (lineType) { //线图
                        vMarkView?.setBackgroundResource(ChartHelper.roundColorList[i % ChartHelper.roundColorList.size])
                    } else { //柱图
                        vMarkView?.setBackgroundResource(ChartHelper.gradientColorList[i % ChartHelper.gradientColorList.size])
                    }
                    if(i > 3){
                        llChartBottomSecond?.addView(v)
                    }else{
                        llChartBottom?.addView(v)
                    }
                }
            }

            //底部位置可以随着条目数量扩充而居中显示
            llChartBottom?.setLayoutParams(
                (llChartBottom?.layoutParams as LinearLayout.LayoutParams).apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
            )
            llChartBottomSecond?.setLayoutParams(
                (llChartBottomSecond?.layoutParams as LinearLayout.LayoutParams).apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
            )
        }
    }

    /**
     * Stores a bar type code set from outside the fragment. The assignment runs in lifecycleScope,
     * so it does not run once the fragment's lifecycle is destroyed. No request is sent here, so
     * the new code takes effect with the next request that reads mType.
     */
    fun setBarType(barType: String) {
        lifecycleScope.launch { mType = barType }
    }

    /**
     * Seeds the VM's bar type list and makes its first entry the current selection: its name for
     * the legend and its code for requests. A null list changes nothing, and an empty list sets
     * both to empty strings.
     */
    fun setBarTypeList(list: List<CurveTypeBean>?) {
        if (list != null) {
            if (mCurrentVM != null) {
                mCurrentVM.barTypes.value = list
                mSelectBarName = mCurrentVM.barTypes.value?.getOrNull(0)?.name ?: ""
                mType = mCurrentVM.barTypes.value?.getOrNull(0)?.type ?: ""
            }
        }
    }

    /**
     * Rewrites each numeric value with num decimals using Locale.US, so the separator is a dot:
     * "3.14159" with num 2 becomes "3.14" and "5" becomes "5.00". Values that do not parse as a
     * Double, such as the padding blanks, stay as they are, and so do nulls.
     */
    private fun formatChartValues(chartList: ArrayList<ChartDataBean>, num: Int) { //小数保留几位
        chartList.forEach {
            var tempData = it.value
            if (tempData != null) {
                val number = tempData.toDoubleOrNull()
                if (number != null) {
                    tempData = String.format(Locale.US, "%." + num + "f", number)
                }
            }
            it.value = tempData
        }
    }

    @Synchronized
    private fun showWaitDialog() {
        waitDialog?.dismiss()
        waitDialog = DialogPlus.newDialog(mContext)
            .setContentHolder(ViewHolder(R.layout.wait_dialog))
            .setContentBackgroundResource(R.drawable.shape_white_corner_16_trans)
            // 设置宽度宽高
            .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setGravity(Gravity.CENTER)
            .create()
        waitDialog?.show()
    }

    /**
     * The close runs 100 ms later on the UI thread and acts on whatever waitDialog holds at that
     * moment, so a dialog opened within that window is the one that gets closed.
     */
    @Synchronized
    private fun dismissWaitDialog() {
        ThreadUtils.runOnUiThreadDelayed({ waitDialog?.dismiss() }, 100)
    }

    /**
     * Closes the loading dialog before the fragment is torn down, although the close itself still
     * waits the 100 ms delay.
     */
    override fun onDestroy() {
        dismissWaitDialog()
        super.onDestroy()
    }

    companion object {
        /**
         * Packs the station id, station type and date type into the arguments. The bundle keys
         * must match the lazy reads of stationId, stationType and mDateType.
         */
        fun newInstance(
            stationId: Long,
            type: Int,
            dateType: Int
        ): StationFullDetailForMicroFragment {
            val aboutFragment = StationFullDetailForMicroFragment()
            val bundle = Bundle()
            bundle.putLong("stationId", stationId)
            bundle.putInt("type", type)
            bundle.putInt("dateType", dateType)
            aboutFragment.arguments = bundle
            return aboutFragment
        }
    }
}
