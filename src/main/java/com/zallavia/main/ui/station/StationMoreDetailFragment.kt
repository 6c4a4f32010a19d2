/*
 * Shows a station's statistics chart for a chosen time range, together with a detail info list, an
 * overview list handed to the hosting screen, and self-use generation and consumption summaries.
 * newInstance packs the station id, station type and date type into arguments; initView turns the
 * date type into a first range and creates one line or bar chart; initData asks the view model for
 * type lists, and initObserver reacts to those lists and to every later view-model action. The
 * date label and the two arrow buttons rewrite mStartTime, mEndTime and mWeekDate and request
 * statistics again. The range is also stored per date type in StationTimeUtil, which the
 * full-screen chart shares and onActivityResume reads back.
 */
package com.zallavia.main.ui.station

import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.haibin.calendarview.CalendarUtil
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.other.RouteMrg
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.ui.dialog.DateDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.home.main.SingleStationHomeFragment
import com.zallavia.main.ui.home.main.StationSummaryView
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.calview.WeekSelectDialog
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.ui.station.listener.DateTypeListener
import com.zallavia.main.ui.station.stationfullscreen.StationFullScreenActivity
import com.zallavia.main.ui.station.stationfullscreen.util.stationtime.StationTimeBean
import com.zallavia.main.ui.station.stationfullscreen.util.stationtime.StationTimeUtil
import com.zallavia.main.util.AppDialog
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.Clickable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fragment driven by StationVm; mCurrentVM, mContext, mView, attachActivity, showDialog and
 * hideDialog are used throughout but are inherited, not declared in this class.
 */
class StationMoreDetailFragment: AppVmFragment<StationVm>() {
    companion object {
        /**
         * The keys "stationId", "type" and "dateType" must match the lazy reads below, which read
         * each argument once at first access and then keep that value.
         */
        fun newInstance(stationId: Long, type: Int, dateType: Int): StationMoreDetailFragment {
            return StationMoreDetailFragment().apply {
                arguments = Bundle().apply {
                    putLong("stationId", stationId)
                    putInt("type", type)
                    putInt("dateType", dateType)
                }
            }
        }
    }
    /**
     * Missing arguments fall back to 0, day mode. Any value outside 0 to 3 reaches the last branch
     * of initView, which hides the range controls; the code's own comments treat 4 as the last 24
     * hours.
     */
    val mDateType by lazy { arguments?.getInt("dateType") ?: 0 } // 0=日;1=周;2=月;3=年
    val stationId by lazy { arguments?.getLong("stationId") ?: 0L }
    val stationType by lazy { arguments?.getInt("type") ?: 0 }
    /**
     * True only for day mode, set near the end of initView. It decides which of lineChart and
     * barChart gets created, and every later access to those two fields checks it first, because
     * the other one is never initialised.
     */
    var lineType = true
    private var dateTypeListener: DateTypeListener? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_station_more_detail
    }

    /**
     * Sets the first range from today's date, then creates the chart and wires the listeners. It
     * has to run before any arrow tap, since those handlers parse tvDate and mWeekDate back.
     */
    override fun initView() {
        val calendar = Calendar.getInstance()
        var year = calendar[Calendar.YEAR].toString()
        // Calendar.MONTH counts from 0, hence the +1; a one-digit result such as "3" is padded to
        // "03" below, so every range string has the "yyyy-MM-dd HH:mm:ss" shape that the other
        // handlers parse.
        var month = (calendar[Calendar.MONTH] + 1).toString()
        var day = calendar[Calendar.DAY_OF_MONTH].toString()
        if (month.length == 1) {
            month = "0$month"
        }
        if(day.length == 1) {
            day = "0$day"
        }

        // Day mode covers the whole of today, and only this mode shows the power explanation icon.
        if(mDateType == 0) {
            ivPowerQuestion?.visibility=View.VISIBLE
            val date = "$year-$month-$day"
            tvDate?.text = date
            mStartTime = "$date 00:00:00"
            mEndTime = "$date 23:59:59"
        }else if (mDateType == 1) {
            val date = "$year-$month-$day"
            val dataTime = SimpleDateFormat("yyyy-MM-dd").parse(date)
            val calendar1 = Calendar.getInstance()
            if (calendar1[Calendar.DAY_OF_WEEK] != Calendar.SUNDAY) {
                // 按周日 ~ 周六显示；非周日时先回退7天，使以周一开头的周里取到的周日为本周开始的周日
                calendar1.time = dataTime
                calendar1.add(Calendar.DAY_OF_MONTH, -7)
            }
            // date1 and date2 format the same calendar, so both ends come from one anchor date:
            // the Sunday getWeekFirstDay finds for it, and that Sunday plus six days. On a
            // Wednesday the anchor is last Wednesday, whose Monday-first week ends on the Sunday
            // just before this Monday, so the range runs from that Sunday to this Saturday and
            // contains today.
            val date1 = SimpleDateFormat("yyyy-MM-dd").format(calendar1.time)
            val firstDay = getWeekFirstDay(date1, true)
            val date2 = SimpleDateFormat("yyyy-MM-dd").format(calendar1.time)
            val lastDay = getWeekFirstDay(date2, false)
            // mWeekDate keeps the week's Sunday; the week arrows shift it by seven days and the
            // week picker reads it back.
            mWeekDate = firstDay
            tvDate?.text = "$firstDay ~ $lastDay"
            mStartTime = "$firstDay 00:00:00"
            mEndTime = "$lastDay 23:59:59"
        }else if (mDateType == 2) {
            // Month mode runs from day 01 to the day count returned by
            // CalendarUtil.getMonthDaysCount, which becomes the closing day of the range.
            tvDate?.text = "$year-$month"
            mStartTime = "$year-$month-01 00:00:00"
            mEndTime = "$year-$month-${CalendarUtil.getMonthDaysCount(
                year.toInt(),
                month.toInt()
            )} 23:59:59"
        } else if (mDateType == 3) {
            // Year mode spans January 1 to December 31 of the current year.
            tvDate?.text = year
            mStartTime = "$year-01-01 00:00:00"
            mEndTime = "$year-12-31 23:59:59"
        }else {
            // Any other date type sends empty range strings and hides the date label, both arrows
            // and the selector row, so no range can be picked in this fragment.
            mStartTime = ""
            mEndTime = ""

            tvDate?.visibility = View.INVISIBLE
            ivDateLeft?.visibility = View.INVISIBLE
            ivDateRight?.visibility = View.INVISIBLE
            clChartSelector?.visibility = View.GONE
        }
        // Type 4 and any other non-day type therefore get a bar chart.
        lineType = mDateType == 0


        rvMoreInfo?.apply {
            adapter = infoAdapter
            layoutManager = LinearLayoutManager(context)
        }
        // Only taps on the item title view reach the child-click listener set up in initListener.
        infoAdapter.addChildClickViewIds(R.id.tv_station_detail_more_info_title)
        if (lineType) {
            // Only one chart is created and added to llChartContent: a line chart titled with
            // R.string.发电功率 in day mode, otherwise a bar chart titled with R.string.电站详情_发电量.
            lineChart = LineChart(context)
            // The chart fills the width at a height of dp_245.
            lineChart.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context?.resources?.getDimension(R.dimen.dp_245)!!.toInt())
            ChartHelper.loadLineChart(mContext, lineChart, getString(R.string.发电功率))
            llChartContent?.addView(lineChart)
        } else {
            barChart = BarChart(context)
            barChart.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context?.resources?.getDimension(R.dimen.dp_245)!!.toInt())
            ChartHelper.loadBarChart(mContext, barChart, getString(R.string.电站详情_发电量))
            llChartContent?.addView(barChart)
        }
        // The unit label reads "-" until a chart response supplies listUnit.
        tvChartUnit?.text = getString(R.string.图表_单位) + " : " + "-"
        initListener()
    }


    //引导页
    fun startGuide(top: Int) {
        // Scrolls by the chart's top minus half its height; a chart with top 800 px and height 400
        // px scrolls the view by 600 px, lifting the chart before the guide is drawn.
        svMore?.smoothScrollBy(0, llMoreChart?.top!! - (llMoreChart?.height ?: 1) / 2)
        // Station type 2 uses the STATION_CHART_PS guide with StartGuide1RelativeGuide; every
        // other type uses the pv layout with StartGuide2RelativeGuide, which also receives this
        // fragment.
        if(stationType == 2) {
            lifecycleScope.launch {
                // The 300 ms wait lets the smooth scroll advance before svMore.scrollY is read
                // into the rectangle below.
                delay(300)
                val relativeGuide =
                    StartGuide1RelativeGuide(R.layout.view_guide_station_5)
                // The highlight is the chart's box moved into the guide's coordinates: the
                // caller's top is added, the current scroll is subtracted and a dimension is
                // added. Here the top edge moves down by dp_98 and the bottom by dp_54, so the box
                // height changes by the difference of the two.
                val rectF = RectF(
                    llMoreChart!!.left.toFloat(),
                    top + llMoreChart!!.top.toFloat() - svMore!!.scrollY + context?.resources?.getDimension(
                        R.dimen.dp_98)!!,
                    llMoreChart!!.right.toFloat(),
                    top + llMoreChart!!.bottom.toFloat() - svMore!!.scrollY + context?.resources?.getDimension(
                        R.dimen.dp_54)!!
                )
                val options = HighlightOptions.Builder()
                    .isFetchLocationEveryTime(true)
                    .setRelativeGuide(relativeGuide)
                    .build()
                // Passing true selects the layout with the skip control on top in showRectGuide.
                showRectGuide(
                    "STATION_CHART_PS",
                    rectF,
                    options,
                    OnLayoutInflatedListener { view, controller ->
                        val skip = view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)
                        val finish = view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)
                        skip?.visibility = View.GONE
                        finish?.visibility = View.GONE
                        skip?.setOnClickListener {
                            controller?.remove()
                            // Removing the guide also asks HomeActivity to hide its block, when
                            // that activity is the host.
                            if (activity is HomeActivity) (activity as HomeActivity).hideBlock()
                        }
                        finish?.setOnClickListener {
                            controller?.remove()
                            if (activity is HomeActivity) (activity as HomeActivity).hideBlock()
                        }
                    }, true
                )
            }

        } else {//pv
            lifecycleScope.launch {
                delay(300)
                val relativeGuide = StartGuide2RelativeGuide(
                    this@StationMoreDetailFragment,
                    R.layout.view_guide_station_5_pv
                )
                // Same box as the type-2 guide, but both edges move down by dp_68, so the
                // highlight keeps the chart's own height.
                val rectF = RectF(
                    llMoreChart!!.left.toFloat(),
                    top + llMoreChart!!.top.toFloat() - svMore!!.scrollY + context?.resources?.getDimension(
                        R.dimen.dp_68)!!,
                    llMoreChart!!.right.toFloat(),
                    top + llMoreChart!!.bottom.toFloat() - svMore!!.scrollY + context?.resources?.getDimension(
                        R.dimen.dp_68)!!
                )
                val options = HighlightOptions.Builder()
                    .isFetchLocationEveryTime(true)
                    .setRelativeGuide(relativeGuide)
                    .build()
                showRectGuide(
                    "STATION_CHART_PV",
                    rectF,
                    options,
                    OnLayoutInflatedListener { view, controller ->
                        val skip = view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)
                        val finish = view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)
                        skip?.visibility = View.GONE
                        finish?.visibility = View.GONE
                    }, true
                )
            }
        }
    }

    /*储存图表日期*/
    var mWeekDate = ""
    /**
     * The range sent with every statistics request, as "yyyy-MM-dd HH:mm:ss", or empty for date
     * types outside 0 to 3; mWeekDate is a "yyyy-MM-dd" day inside the selected week.
     */
    var mStartTime = ""
    var mEndTime = ""
    /**
     * Comma-joined type list used for day-mode requests, built in initObserver by prepending, so
     * flagged types A then B give "B,A,". mDefaultBar plays the same role for the other modes.
     */
    var mDefaultCurve = ""
    var mDefaultBar = ""
    var hasOverViewData = false
    private var hadPv = false // 用于判断是否有自发自用
    /**
     * Until setKnowPv(true) is called, statistics responses only record hadPv and draw no overview
     * or self-use panels.
     */
    private var knowPv = false
    /**
     * Each view lookup is lazy and keeps its first result, so the first access must come after
     * mView exists; a null read earlier stays null for the rest of the fragment's life.
     */
    val rvMoreInfo by lazy { mView?.findViewById<RecyclerView>(R.id.rv_station_detail_more_info) }
    val llMoreChart by lazy { mView?.findViewById<LinearLayout>(R.id.ll_station_detail_chart)}//图表父布局
    val llMoreView by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_more_view)}
    val svMore by lazy { mView?.findViewById<NestedScrollView>(R.id.sv_station_detail_more) }
    val infoAdapter by lazy { StationMoreInfoAdapter() }//信息adapter
    val clChartSelector by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_station_detail_chart_selector) }//选择布局
    val ivDateLeft by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_chart_selector_left) }//左边选择
    val ivDateRight by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_station_detail_chart_selector_right) }//右边选择
    val tvDate by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_station_detail_chart) }//日期
    val tvChartUnit by lazy { mView?.findViewById<AppCompatTextView>(R.id.tv_chart_unit) }//图表单位
    val ivChartFull by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_chart_full) }//图表全屏
    /**
     * Shown in place of llChartContent when a response has no points or the chart request fails.
     */
    val ivChartEmpty by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_chart_empty) }
    val llChartContent by lazy { mView?.findViewById<LinearLayout>(R.id.ll_chart_content) }
    val ivPowerQuestion by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_power_question) }
    val ssGenContent by lazy { mView?.findViewById<StationSummaryView>(R.id.ss_gen_content) }
    val llGenContent by lazy { mView?.findViewById<LinearLayout>(R.id.ll_gen_content) }
    val ssConsumeContent by lazy { mView?.findViewById<StationSummaryView>(R.id.ss_consume_content) }
    val llConsumeContent by lazy { mView?.findViewById<LinearLayout>(R.id.ll_consume_content) }

    /*电站图表*/
    lateinit var lineChart: LineChart
    lateinit var barChart: BarChart

    /**
     * Overview rows built by the view model from each statistics response once knowPv is set, then
     * pushed to the host by updatePowerAndIncome.
     */
    var overList = arrayListOf<StationMoreInfoBean>()//收益-发电功率-发电量数据

    fun getOverList1(): ArrayList<StationMoreInfoBean> {
        return overList
    }

    /**
     * Replaces the reference; later responses clear and refill whichever list is current at that
     * moment.
     */
    fun setOverList1(overList: ArrayList<StationMoreInfoBean>) {
        this.overList = overList
    }

    /**
     * Day mode asks for power types and the other modes for electricity types; the observers on
     * curveTypes and barTypes, registered next, fire the first statistics request once a type list
     * arrives.
     */
    override fun initData() {
        if (mDateType == 0) {
            mCurrentVM.listPowerType(
                this,
                mContext,
                stationId.toString() + "",
                showDialog = false,
                isV2 = true
            )
        } else {
            mCurrentVM.listElectricityType(
                this,
                mContext,
                stationId.toString() + "",
                showDialog = false,
                isV2 = true
            )
        }
        // LiveData hands an observer the latest value when it becomes active, so registering after
        // the requests still delivers their results.
        initObserver()
    }




    var mTryCount = 0
    var mCurrentChartData = arrayListOf<ChartDataBean>()
    var mCurrentChartListData = arrayListOf<ArrayList<ChartDataBean>>()

    private fun initObserver() {
        // On each delivery every type with defaultShow 1 is prepended to mDefaultCurve, and
        // statistics are requested for the current range with that list.
        mCurrentVM?.curveTypes?.observe(this) {
            it?.forEach { item ->
                if (item.defaultShow == 1) {
                    mDefaultCurve = item.type + "," + mDefaultCurve
                }
            }
            mCurrentVM.getStationStatistics(this, mContext, stationId, mDateType, mStartTime, mEndTime, types = mDefaultCurve)
        }
        mCurrentVM?.barTypes?.observe(this) {
            it?.forEach { item ->
                if (item.defaultShow == 1) {
                    mDefaultBar = item.type + "," + mDefaultBar
                }
            }
            mCurrentVM.getStationStatistics(this, mContext, stationId, mDateType, mStartTime, mEndTime, types = mDefaultBar)
        }
        // One dispatcher for all view-model actions, keyed by the action name; msg is cast to the
        // payload type that each action carries.
        mCurrentVM?.action?.observe(this) { action ->
            when (action.action) {
                "startWaiting" -> {
                    showDialog()
                }
                "ACTION_GET_STATION_STATISTICS_SUCCESS" -> {
                    // The as? cast yields null for any other payload type, and the branch then
                    // does nothing.
                    val data = action.msg as? StationDetailBean
                    if (data != null) {
                        // Before the host calls setKnowPv(true), a response only sets hadPv when
                        // it carries selfUseConsumeOutput; afterwards it rebuilds the overview
                        // rows and the self-use panels.
                        if(knowPv){
                            // dealWithOverViewData turns stationData into overview rows with hadPv
                            // as input; overList is cleared and refilled in place before being
                            // pushed to the host.
                            val list = mCurrentVM.dealWithOverViewData(mContext, data.stationData, hadPv)
                            overList.clear()
                            overList.addAll(list)
                            updatePowerAndIncome()
                            if (data.selfUseConsumeOutput != null) {
                                Log.i("TAG-TAG", "√√√有自发自用!!")
                            } else {
                                Log.i("TAG-TAG", "XXX没有有自发自用!!")
                            }
                            // Panels appear only for station types 2 and 5 with hadPv true.
                            // Generation shows its total split into self-use and on-grid items,
                            // consumption its total split into self-supplied and off-grid items,
                            // each with value, percent and colour; any missing field shows "-".
                            if((stationType == 2 || stationType == 5) && hadPv){
                                Log.i("TAG-TAG", "√√√有自发自用!!")
                                llGenContent?.visibility = View.VISIBLE
                                val genList = ArrayList<StationSummaryView.StationItem>()
                                ssGenContent?.setTotalCount(data.selfUseConsumeOutput?.to?.pvElec ?: "-")//发电量
                                ssGenContent?.setTotalCountTitle(data.selfUseConsumeOutput?.to?.unit ?: "-")
                                genList.add(StationSummaryView.StationItem(getString(R.string.自用电量_简写), data.selfUseConsumeOutput?.to?.selfConsume ?: "-" , data.selfUseConsumeOutput?.to?.selfConsumePercent ?: "-", ContextCompat.getColor(mContext, R.color.kh_chart_color_green_41dab8)))
                                genList.add(StationSummaryView.StationItem(getString(R.string.上网电量_简写), data.selfUseConsumeOutput?.to?.onGrid ?: "-", data.selfUseConsumeOutput?.to?.onGridPercent ?: "-", ContextCompat.getColor(mContext, R.color.kh_chart_color_blue_40a4d6)))
                                ssGenContent?.setItems(genList)

                                llConsumeContent?.visibility = View.VISIBLE
                                val consumeList = ArrayList<StationSummaryView.StationItem>()
                                ssConsumeContent?.setTotalCount(data.selfUseConsumeOutput?.from?.consume?: "-")
                                ssConsumeContent?.setTotalCountTitle(data.selfUseConsumeOutput?.from?.unit ?: "-")
                                consumeList.add(StationSummaryView.StationItem(getString(R.string.自给电量_简写), data.selfUseConsumeOutput?.from?.selfGen ?: "-", data.selfUseConsumeOutput?.from?.selfGenPercent?: "-", ContextCompat.getColor(mContext, R.color.kh_chart_color_yellow_faba2a)))
                                consumeList.add(StationSummaryView.StationItem(getString(R.string.下网电量_简写), data.selfUseConsumeOutput?.from?.offGrid ?: "-", data.selfUseConsumeOutput?.from?.offGridPercent ?: "-", ContextCompat.getColor(mContext, R.color.kh_chart_color_green_41dab8)))
                                ssConsumeContent?.setItems(consumeList)
                            }else{
                                Log.i("TAG-TAG", "XXX没有有自发自用!!")
                                llGenContent?.visibility = View.GONE
                                llConsumeContent?.visibility = View.GONE
                            }
                        }else{
                            // In this branch hadPv is only ever set to true; it is cleared only
                            // through setHadPv.
                            lifecycleScope.launch {
                                if (data.selfUseConsumeOutput != null) {
                                    hadPv = true
                                }
                            }
                        }
                    }
                }
                "ACTION_GET_STATION_MORE_DATA_SUCCESS" -> {
                    // setNewInstance takes this list object itself as the adapter's data.
                    val list = action.msg as ArrayList<StationMoreInfoBean>
                    infoAdapter.setNewInstance(list)
                }
                "stopWaiting" -> {
                    hideDialog()
                }
                "ACTION_GET_STATION_CHART_DATA_SUCCESS" -> {
                    val data = action.msg as StationChartDataBean
                    // "kW" is the fallback unit passed to the bar chart when the response has no
                    // listUnit; the label shows "-" in that case.
                    var unit: String = "kW"
                    if (data.listUnit != null) {
                        tvChartUnit?.text = getString(R.string.图表_单位) + " : " + data.listUnit
                        unit = data.listUnit
                    } else {
                        tvChartUnit?.text = getString(R.string.图表_单位) + " : -"
                    }
                    // Only a non-empty chartValue is drawn; null or empty shows ivChartEmpty
                    // instead.
                    if (data.chartValue != null && data.chartValue!!.isNotEmpty()) {
                        ivChartEmpty?.visibility = View.GONE
                        llChartContent?.visibility = View.VISIBLE
                        if (lineType) lineChart.visibility = View.VISIBLE
                        else barChart.visibility = View.VISIBLE
                        val chartList = data.chartValue!!

                        // Each point's note is the chart title: the power string for the line
                        // chart, the generation string for the bar chart.
                        for (item in chartList) {
                            if (lineType) {
                                item.note = getString(R.string.发电功率)
                            } else {
                                item.note = getString(R.string.电站详情_发电量)
                            }
                        }
                        if(mDateType == 4) { //根据dataType判断是否为最近24小时
                            val needAdd = 7 - chartList.size // 总共需要7个点,数据不足的，加空点
                            // Points are centred among seven slots: 3 points give needAdd 4, so 2
                            // blank points go in front and 2 behind; 4 points give 1 in front and
                            // 2 behind, the odd one going to the end. Lists of seven or more are
                            // left unchanged.
                            if (needAdd > 0) {
                                val insertStart = needAdd / 2 //前面需要加的个数
                                val insertLast = needAdd - insertStart //后面需要加的个数
                                for (i in 0 until insertStart) {
                                    val chartDataBean = ChartDataBean()
                                    chartDataBean.time = ""
                                    chartDataBean.value = ""
                                    chartList.add(0, chartDataBean)
                                }
                                for (i in 0 until insertLast) {
                                    val chartDataBean = ChartDataBean()
                                    chartDataBean.time = ""
                                    chartDataBean.value = ""
                                    chartList.add(chartDataBean)
                                }
                            }
                        }

                        // Keeps a copy of the drawn series, after padding.
                        mCurrentChartData.clear()
                        mCurrentChartData.addAll(chartList)
                        if (lineType) {
                            // Line values are formatted to 3 decimals and bar values to 2 before
                            // ChartHelper draws them with the first legend colour.
                            formatChartValues(chartList, 3)
                            ChartHelper.setMultLineDataForMore(
                                mContext,
                                lineChart,
                                arrayListOf(chartList),
                                arrayListOf(ChartHelper.lineLegendColors[0]),
                                showLegend = true
                            )
                        } else {
                            formatChartValues(chartList, 2)
                            ChartHelper.setMultBarChartForMore(
                                barChart,
                                arrayListOf(chartList),
                                arrayListOf(ChartHelper.barLegendColors[0]),
                                unit,
                                showLegend = true
                            )
                        }
                    } else {
                        ivChartEmpty?.visibility = View.VISIBLE
                        llChartContent?.visibility = View.GONE
                        if (lineType) lineChart.visibility = View.GONE
                        else barChart.visibility = View.GONE
                    }
                }
                "ACTION_GET_STATION_CHART_MULT_DATA_SUCCESS" -> {
                    val data = action.msg as? ArrayList<StationChartDataBean>
                    var unit: String = "kW"
                    // The unit label and bar unit come from the first series only.
                    if (data != null && data.size > 0) {
                        if (data[0].listUnit != null) {
                            tvChartUnit?.text = getString(R.string.图表_单位) + " : " + data[0].listUnit
                            unit = data[0].listUnit
                        } else {
                            tvChartUnit?.text = getString(R.string.图表_单位) + " : -"
                        }
                    }
                    // Emptiness is judged by the first series alone; later series with null points
                    // are still drawn, as empty lists.
                    if (data != null && data.size > 0 && data[0].chartValue != null && data[0].chartValue!!.size > 0) {
                        ivChartEmpty?.visibility = View.GONE
                        llChartContent?.visibility = View.VISIBLE
                        if (lineType) lineChart.visibility = View.VISIBLE
                        else barChart.visibility = View.VISIBLE
                        val list = data

                        // Same seven-slot centring as the single-series case, applied per series;
                        // a series with null chartValue is skipped by continue.
                        if(mDateType == 4) { //根据dataType判断是否为最近24小时
                            for(itemD in list) {
                                val chartList = itemD.chartValue ?: continue
                                val needAdd = 7 - chartList.size // 总共需要7个点,数据不足的，加空点
                                if (needAdd > 0) {
                                    val insertStart = needAdd / 2 //前面需要加的个数
                                    val insertLast = needAdd - insertStart //后面需要加的个数
                                    for (i in 0 until insertStart) {
                                        val chartDataBean = ChartDataBean()
                                        chartDataBean.time = ""
                                        chartDataBean.value = ""
                                        chartList.add(0, chartDataBean)
                                    }
                                    for (i in 0 until insertLast) {
                                        val chartDataBean = ChartDataBean()
                                        chartDataBean.time = ""
                                        chartDataBean.value = ""
                                        chartList.add(chartDataBean)
                                    }
                                }
                            }
                        }

                        mCurrentChartListData.clear()
                        // Each point's note becomes its series name, or "" when the name is null;
                        // a series with null points is added as an empty list, so indexes in
                        // mCurrentChartListData keep matching the response order.
                        for (itemD in list) {
                            val chartList = itemD.chartValue
                            if (chartList != null) {
                                for (item in chartList) {
                                    item.note = itemD.name ?: ""
                                }
                            }
                            mCurrentChartListData.add(itemD.chartValue ?: arrayListOf())
                        }
                        if (lineType) {
                            for(chartList in mCurrentChartListData) {
                                formatChartValues(chartList, 3)
                            }
                            // All series receive the whole lineLegendColors list; the bar branch
                            // does the same with barLegendColors.
                            ChartHelper.setMultLineDataForMore(
                                mContext,
                                lineChart,
                                mCurrentChartListData,
                                ChartHelper.lineLegendColors,
                                showLegend = true
                            )
                        }else {
                            for(chartList in mCurrentChartListData) {
                                formatChartValues(chartList, 2)
                            }
                            ChartHelper.setMultBarChartForMore(
                                barChart,
                                mCurrentChartListData,
                                ChartHelper.barLegendColors,
                                unit,
                                showLegend = true
                            )
                        }
                        val legendList = mutableListOf<String>()
                        for ((index, item) in list.withIndex()) {
                            val title = item.name ?: ""
                            legendList.add(title)
                        }
                    } else {
                        ivChartEmpty?.visibility = View.VISIBLE
                        llChartContent?.visibility = View.GONE
                        if (lineType) lineChart.visibility = View.GONE
                        else barChart.visibility = View.GONE
                    }
                }
                "ACTION_GET_STATION_CHART_DATA_FAIL" -> {
                    // On failure the empty state is shown; the range and unit label keep their
                    // last values.
                    ivChartEmpty?.visibility = View.VISIBLE
                    llChartContent?.visibility = View.GONE
                    if (lineType) lineChart.visibility = View.GONE
                    else barChart.visibility = View.GONE
                }
                "ACTION_GET_STATION_PIE_DATA_SUCCESS" -> {
                }
                else -> {
                }
            }
        }
    }

    /**
     * Rounds each numeric value to num decimals with a dot separator from Locale.US, so "12.3456"
     * with num 3 becomes "12.346". Null and non-numeric values, such as the "" of padding points,
     * stay as they are.
     */
    private fun formatChartValues(chartList: ArrayList<ChartDataBean>, num: Int) {
        chartList.forEach {
            it.value = it.value?.toDoubleOrNull()?.let { String.format(Locale.US, "%.${num}f", it) } ?: it.value
        }
    }

    /**
     * Hands overList to StationDetailActivity directly, or in HomeActivity to every
     * SingleStationHomeFragment in its fragment manager; any other host gets nothing.
     */
    fun updatePowerAndIncome() {
        val activity = attachActivity
        if (activity is StationDetailActivity) {
            activity.updatePowerAndIncome(overList)
        }
        if (activity is HomeActivity) {
            val fgs = activity.supportFragmentManager.fragments
            for (fg in fgs) {
                if (fg is SingleStationHomeFragment) {
                    fg.updatePowerAndIncome(overList)
                }
            }
        }
    }

    /**
     * Every date path below ends in a statistics request using mDefaultCurve in day mode and
     * mDefaultBar otherwise.
     */
    private fun initListener() {
        //更多信息标题点击事件
        infoAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id) {
                R.id.tv_station_detail_more_info_title ->
                    when(infoAdapter.getItem(position).title) {
                        // Only the earnings title opens a dialog; other titles do nothing.
                        getString(R.string.电站详情_收益) -> {
                            val builder = ScrollMessageDialog.Builder(mContext)
                                .setMessage("")// 内容必须要填写
                                .setCancel(null)
                                .setWidth((ScreenUtils.getScreenWidth() * 0.85f).toInt())
                                .setListener(object : ScrollMessageDialog.OnListener {
                                    override fun onConfirm(dialog: BaseDialog?) {
                                    }

                                    override fun onCancel(dialog: BaseDialog?) {
                                    }
                                })
                                .setAnimStyle(AnimAction.ANIM_SCALE)
                            val textContent = getString(R.string.收益_名词解释)
                            // Text before the placeholder is unchanged by the replacement, so when
                            // the first "[" opens "[xx1]" its index is also where the inserted
                            // price-strategy text starts; with index 10 and a four-character
                            // replacement the span covers 10 to 14.
                            val pos1 = textContent.indexOf("[")
                            val pos2 = getString(R.string.电价策略).length

                            val spanStr = SpannableString(
                                getString(R.string.收益_名词解释).replace(
                                    "[xx1]",
                                    getString(R.string.电价策略)
                                ) + " "
                            )
                            // Tapping the linked text opens the station's electricity price
                            // settings with argument 2 and the station id, then closes the dialog.
                            val url = Clickable(View.OnClickListener {
                                RouteMrg.toElectricityPriceConfigForStation(activity!!, 2, stationId.toString())
                                builder.dismiss()
                            })
                            spanStr.setSpan(
                                url,
                                pos1, //需要点击事件的起始位置
                                pos1 + pos2, //需要点击事件的结束位置
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            spanStr.setSpan(
                                ForegroundColorSpan(
                                    ContextCompat.getColor(
                                        mContext,
                                        R.color.kh_primary_color_blue_40a4d6
                                    )
                                ),
                                pos1,
                                pos1 + pos2,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            )

                            val v = builder.messageView1
                            v?.textSize = 16f
                            v?.gravity = 2
                            v?.text = spanStr
                            // LinkMovementMethod is what lets the Clickable span receive taps in a
                            // TextView.
                            v?.movementMethod = LinkMovementMethod.getInstance()
                            v?.highlightColor =
                                ContextCompat.getColor(mContext, R.color.transparent)//解决点击后出现背景色问题
                            builder.show()
                        }
                        else -> {}
                    }
                else -> {}
            }
        }

        //日期选择点击事件
        ClickUtil.applySingleDebouncing(tvDate)
        {
            // Each mode opens its own picker pre-filled from tvDate or mWeekDate; types outside 0
            // to 3 open nothing.
            if(mDateType == 0){//日
                DateDialog.Builder(requireContext())
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate(tvDate?.text.toString())
                    .setListener(object : DateDialog.OnListener{
                        override fun onSelected(date: Date?) {
                            // 选择某年某月某日的监听
                        }

                        override fun onCancel() {}

                        override fun onSelected(year: String?, month: String?, day: String?) {

                            // The creation day comes from SingleStationFragment.vm and is read
                            // before the null check, so that shared vm and its createDateMillis
                            // must be set whenever a day is picked.
                            val creatTime = TimeUtils.millis2String(SingleStationFragment.vm!!.createDateMillis!!.toLong(), TimeUtils.getSafeDateFormat("yyyy-MM-dd"))

                            if (year == null || month == null || day == null) {
                                return
                            }
                            // Both values are midnight of their day, so the creation day itself
                            // passes, today passes because its midnight is before now, and
                            // tomorrow is rejected.
                            val startMillis = TimeUtils.string2Millis(creatTime, TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                            val selectMills = TimeUtils.string2Millis(("$year-$month-$day"), TimeUtils.getSafeDateFormat("yyyy-MM-dd"))

                            if (selectMills < startMillis) {
                                ToastUtils.showShort(getString(R.string.提示_时间不早于电站创建时间))
                                return
                            }
                            if (selectMills > System.currentTimeMillis()) {
                                ToastUtils.showShort(R.string.提示_时间不能晚于当前时间)
                                return
                            }
                            // padStart turns month "3" and day "7" into "03" and "07" for both the
                            // label and the range.
                            tvDate?.text = "$year-${month.padStart(2, '0')}-${day.padStart(2, '0')}"
                            mStartTime = "$year-${month.padStart(2, '0')}-${day.padStart(2, '0')} 00:00:00"
                            mEndTime = "$year-${month.padStart(2, '0')}-${day.padStart(2, '0')} 23:59:59"
                            mCurrentVM.getStationStatistics(this@StationMoreDetailFragment,mContext,stationId,mDateType,mStartTime,mEndTime,false,mDefaultCurve)
                        }
                    })
                    .show()
            }else if (mDateType == 1){//周
                // mWeekDate must split into exactly three parts, otherwise the tap is ignored; the
                // parts are zero-padded again, so 2 becomes "02", before WeekSelectListener, given
                // this fragment, receives the choice.
                val date = mWeekDate.split("-")
                if(date.size !=3) return@applySingleDebouncing
                val year = date[0].toInt()
                val month = date[1].toInt()
                val day = date[2].toInt()
                val selectDate  = ((if (month < 10) "$year-0$month" else "$year-$month") + "-" + if (day < 10) "0$day"
                else "$day")

                WeekSelectDialog.Builder(requireContext())
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setSelectDate(selectDate)
                    .setListener(WeekSelectListener(this@StationMoreDetailFragment))
                    .show()
            }else if (mDateType == 2){//月
                DateDialog.Builder(requireContext())
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate("${tvDate?.text.toString()}-01")
                    .setIgnoreDay()
                    .setListener(object : DateDialog.OnListener{
                        override fun onSelected(date: Date?) {

                        }

                        override fun onCancel() {

                        }

                        override fun onSelected(year: String?, month: String?, day: String?) {
                            val creatTime = TimeUtils.millis2String(SingleStationFragment.vm!!.createDateMillis!!.toLong(), TimeUtils.getSafeDateFormat("yyyy-MM-dd"))

                            if (year == null) {
                                return
                            }
                            // The first seven characters are the creation "yyyy-MM"; both sides
                            // parse to the first of their month, so a station created mid-month
                            // still allows its own month, and the current month passes the future
                            // check.
                            val startMonth = creatTime.substring(0, 7)
                            val selectMonth = "$year-${month?.padStart(2, '0')}"
                            val startMills = TimeUtils.string2Millis(startMonth, TimeUtils.getSafeDateFormat("yyyy-MM"))
                            val selectMills = TimeUtils.string2Millis(selectMonth, TimeUtils.getSafeDateFormat("yyyy-MM"))

                            if (selectMills < startMills) {
                                ToastUtils.showShort(getString(R.string.提示_时间不早于电站创建时间))
                                return
                            }

                            if (selectMills - System.currentTimeMillis() > 0) {
                                ToastUtils.showShort(R.string.提示_时间不能晚于当前时间)
                                return
                            }

                            // From here month is required to be non-null.
                            tvDate?.text = "$year-${month!!.padStart(2, '0')}"
                            mStartTime = "$year-${month!!.padStart(2, '0')}-01 00:00:00"
                            mEndTime = "$year-${month!!.padStart(2, '0')}-${CalendarUtil.getMonthDaysCount(year.toInt(),
                                                                                                           month.toInt())} 23:59:59"
                            mCurrentVM.getStationStatistics(this@StationMoreDetailFragment,mContext,stationId,mDateType,mStartTime,mEndTime,false,mDefaultBar)
                        }
                    })
                    .show()
            }else if (mDateType == 3){//年
                // The picker may offer the year after the current one; whether a pick is accepted
                // is decided by the checks in onSelected.
                val currentYear = Calendar.getInstance()[Calendar.YEAR] + 1
                DateDialog.Builder(requireContext(), endYear = currentYear)
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ScreenUtils.getScreenWidth())
                    .setTitle(getString(R.string.弹窗_选择日期))
                    .setConfirm(getString(R.string.弹窗_确定))
                    .setCancel(getString(R.string.弹窗_取消))
                    .setDate("${tvDate?.text.toString()}-01-01")
                    .setIgnoreDay()
                    .setIgnoreMonth()
                    .setListener(object : DateDialog.OnListener{
                        override fun onSelected(date: Date?) {

                        }

                        override fun onCancel() {

                        }

                        override fun onSelected(year: String?, month: String?, day: String?) {
                            val creatTime = TimeUtils.millis2String(SingleStationFragment.vm!!.createDateMillis!!.toLong(), TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                            if (year == null) {
                                return
                            }
                            // The year pick is compared at month precision against the creation
                            // month and against now.
                            val startTime = creatTime.substring(0, 7)
                            val selectTime = "$year-${month?.padStart(2, '0')}"
                            val startMills = TimeUtils.string2Millis(startTime, TimeUtils.getSafeDateFormat("yyyy-MM"))

                            val selectMills = TimeUtils.string2Millis(selectTime, TimeUtils.getSafeDateFormat("yyyy-MM"))

                            if (selectMills < startMills) {
                                ToastUtils.showShort(getString(R.string.提示_时间不早于电站创建时间))
                                return
                            }

                            if (selectMills - System.currentTimeMillis() > 0) {
                                ToastUtils.showShort(R.string.提示_时间不能晚于当前时间)
                                return
                            }

                            tvDate?.text = "$year"
                            mStartTime = "$year-01-01 00:00:00"
                            mEndTime = "$year-12-31 23:59:59"
                            mCurrentVM.getStationStatistics(this@StationMoreDetailFragment,mContext,stationId,mDateType,mStartTime,mEndTime,false,mDefaultBar)
                        }
                    })
                    .show()
            }
        }
        //日期左边选择
        ClickUtil.applySingleDebouncing(ivDateLeft)
        {
            // Day step back; the floor is 2000-01-01, and a rejected step returns from the lambda,
            // which also skips refreshStationTime.
            if(mDateType == 0){//日
                val calendar = Calendar.getInstance()
                val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("${tvDate?.text}")
                calendar?.time = date
                calendar?.add(Calendar.DAY_OF_MONTH, -1)

                //校验最早日期
                val calendar1 = Calendar.getInstance()
                val start = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                calendar1.time = start
                if (calendar.timeInMillis < calendar1.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                    return@applySingleDebouncing
                }

                val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar?.time)
                tvDate?.text = day
                mStartTime = "$day 00:00:00"
                mEndTime = "$day 23:59:59"
                mCurrentVM.getStationStatistics(this@StationMoreDetailFragment,mContext,stationId,mDateType,mStartTime,mEndTime,types = mDefaultCurve)
            }else if(mDateType == 1){
                //周
                val calendar = Calendar.getInstance()
                // Moves mWeekDate back seven days, then recomputes the Sunday and Saturday from it
                // through getWeekFirstDay.
                calendar.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mWeekDate)
                calendar.add(Calendar.DAY_OF_MONTH, -7)


                //校验最早日期
                val calendar1 = Calendar.getInstance()
                val start = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                calendar1.time = start
                if (calendar.timeInMillis < calendar1.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                    return@applySingleDebouncing
                }

                val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar?.time)
                mWeekDate = day
                val startTime = getWeekFirstDay(true)
                val endTime = getWeekFirstDay(false)
                tvDate?.text = "$startTime ~ $endTime"
                mStartTime = "$startTime 00:00:00"
                mEndTime = "$endTime 23:59:59"
                mCurrentVM.getStationStatistics(this@StationMoreDetailFragment,mContext,stationId,mDateType,mStartTime,mEndTime,types = mDefaultBar)
            }else if(mDateType == 2){
                //月
                val calendar = Calendar.getInstance()
                // tvDate holds "yyyy-MM", which parses to the first of that month; Calendar.MONTH
                // counts from 0, so +1 is added for getMonthDaysCount.
                val date = SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse(tvDate?.text.toString())
                calendar.time = date
                calendar.add(Calendar.MONTH, -1)

                //校验最早日期
                val calendar1 = Calendar.getInstance()
                val start = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                calendar1.time = start
                if (calendar.timeInMillis < calendar1.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                    return@applySingleDebouncing
                }

                val month = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(calendar.time)

                tvDate?.text = month
                mStartTime = "$month-01 00:00:00"
                mEndTime = "$month-${CalendarUtil.getMonthDaysCount(
                        calendar[Calendar.YEAR],
                        calendar[Calendar.MONTH] + 1
                )} 23:59:59"
                mCurrentVM.getStationStatistics(this@StationMoreDetailFragment,mContext,stationId,mDateType,mStartTime,mEndTime,types = mDefaultBar)
            }else if(mDateType == 3){
                //年
                val calendar = Calendar.getInstance()
                // tvDate holds "yyyy", which parses to January 1 of that year.
                val date = SimpleDateFormat("yyyy", Locale.getDefault()).parse(tvDate?.text.toString())
                calendar.time = date
                calendar.add(Calendar.YEAR, -1)

                //校验最早日期
                val calendar1 = Calendar.getInstance()
                val start = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2000-01-01")
                calendar1.time = start
                if (calendar.timeInMillis < calendar1.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                    return@applySingleDebouncing
                }

                val year = SimpleDateFormat("yyyy", Locale.getDefault()).format(calendar.time)
                tvDate?.text = year
                mStartTime = "$year-01-01 00:00:00"
                mEndTime = "$year-12-31 23:59:59"
                mCurrentVM.getStationStatistics(this@StationMoreDetailFragment,mContext,stationId,mDateType,mStartTime,mEndTime,types = mDefaultBar)
            }
            // Reached only when a step was taken; saves the new range in StationTimeUtil under
            // this date type.
            refreshStationTime()
        }

        //日期右边选择
        ClickUtil.applySingleDebouncing(ivDateRight)
        {
            if(mDateType == 0){//日
                val calendar = Calendar.getInstance()
                val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("${tvDate?.text}")
                calendar?.time = date
                calendar?.add(Calendar.DAY_OF_MONTH, 1)
                // The limit is now plus 24 hours, compared with the target day's midnight.
                if(calendar.timeInMillis >  System.currentTimeMillis() + 24 * 60 * 60 * 1000L) {
                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                    return@applySingleDebouncing
                }
                val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar?.time)
                tvDate?.text = day
                mStartTime = "$day 00:00:00"
                mEndTime = "$day 23:59:59"

                mCurrentVM.getStationStatistics(
                    this@StationMoreDetailFragment,
                    mContext,
                    stationId,
                    mDateType,
                    mStartTime,
                    mEndTime,
                    types = mDefaultCurve
                )
            }else if(mDateType == 1){
                //周
                val calendar = Calendar.getInstance()

                calendar.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mWeekDate)
                calendar.add(Calendar.DAY_OF_MONTH, 7)
                // The shifted week date must not lie after now.
                if(calendar.timeInMillis > System.currentTimeMillis()) {
                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                    return@applySingleDebouncing
                }
                val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar?.time)
                mWeekDate = day
                val startTime = getWeekFirstDay(true)
                val endTime = getWeekFirstDay(false)
                tvDate?.text = "$startTime ~ $endTime"
                mStartTime = "$startTime 00:00:00"
                mEndTime = "$endTime 23:59:59"

                mCurrentVM.getStationStatistics(this@StationMoreDetailFragment,mContext,stationId,mDateType,mStartTime,mEndTime,types = mDefaultBar)
            }else if (mDateType == 2){
                //月
                val calendar = Calendar.getInstance()
                val date = SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse(tvDate?.text.toString())
                calendar.time = date
                calendar.add(Calendar.MONTH, 1)

                val month = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(calendar.time)
                val calendar1 = Calendar.getInstance()
                // The limit is now formatted to "yyyy-MM" and parsed back, which drops day and
                // time, plus one month; a target equal to that limit passes the > comparison.
                calendar1.time = SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse(SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(System.currentTimeMillis()))
                calendar1.add(Calendar.MONTH, 1)
                if(calendar.timeInMillis > calendar1.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                    return@applySingleDebouncing
                }
                tvDate?.text = month
                mStartTime = "$month-01 00:00:00"
                mEndTime = "$month-${CalendarUtil.getMonthDaysCount(
                    calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH] + 1
                )} 23:59:59"
                mCurrentVM.getStationStatistics(this@StationMoreDetailFragment,mContext,stationId,mDateType,mStartTime,mEndTime,types = mDefaultBar)
            }else if(mDateType == 3){
                val calendar = Calendar.getInstance()
                val date = SimpleDateFormat("yyyy", Locale.getDefault()).parse(tvDate?.text.toString())
                calendar.time = date
                calendar.add(Calendar.YEAR, 1)

                val year = SimpleDateFormat("yyyy", Locale.getDefault()).format(calendar.time)
                val calendar1 = Calendar.getInstance()
                // Same limit at year precision: January 1 of the current year plus one year.
                calendar1.time = SimpleDateFormat("yyyy", Locale.getDefault()).parse(SimpleDateFormat("yyyy", Locale.getDefault()).format(System.currentTimeMillis()))
                calendar1.add(Calendar.YEAR, 1)
                if(calendar.timeInMillis > calendar1.timeInMillis) {
                    ToastUtils.showShort(getString(R.string.提示_时间不能晚于当前时间))
                    return@applySingleDebouncing
                }
                tvDate?.text = year
                mStartTime = "$year-01-01 00:00:00"
                mEndTime = "$year-12-31 23:59:59"
                mCurrentVM.getStationStatistics(this@StationMoreDetailFragment,mContext,stationId,mDateType,mStartTime,mEndTime,types = mDefaultBar)
            }
            refreshStationTime()
        }

        //全屏
        ClickUtil.applySingleDebouncing(ivChartFull){
            // The full-screen chart receives the station id, station type and this fragment's date
            // type.
            val intent = Intent(mContext, StationFullScreenActivity::class.java)
            intent.putExtra("stationId", stationId)
            intent.putExtra("stationType", stationType)
            intent.putExtra("dateType", mDateType)
            startActivityForResult(intent, object : BaseActivity.OnActivityCallback{
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    // The full screen returns only its tab ("dateType"); a range picked there
                    // is stored in StationTimeUtil, which onActivityResume adopts and reloads.
                    if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("startTime")) {
                        mStartTime = data.getStringExtra("startTime").toString()
                        mEndTime = data.getStringExtra("endTime").toString()
                        mWeekDate = data.getStringExtra("weekDate").toString()
                        refreshStationTime()
                        reloadData()
                        // The label is rebuilt from the returned range: the start day, "start ~
                        // end" for weeks, "yyyy-MM" or "yyyy"; other types hide the power icon and
                        // show a fixed label.
                        if(mDateType == 0){
                            ivPowerQuestion?.visibility=View.VISIBLE
                            if(!TextUtils.isEmpty(mStartTime)) {
                                val date =
                                    TimeUtils.millis2String(
                                        TimeUtils.string2Millis(
                                            mStartTime,
                                            TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                                        ) ?: 0L,
                                        TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                                    )

                                tvDate?.text = date
                            }
                        }else if (mDateType == 1) {
                            if(!TextUtils.isEmpty(mStartTime)) {
                                val date1 =
                                    TimeUtils.millis2String(
                                        TimeUtils.string2Millis(
                                            mStartTime,
                                            TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                                        ) ?: 0L,
                                        TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                                    )
                                val date2 =
                                    TimeUtils.millis2String(
                                        TimeUtils.string2Millis(
                                            mEndTime,
                                            TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                                        ) ?: 0L,
                                        TimeUtils.getSafeDateFormat("yyyy-MM-dd")
                                    )
                                tvDate?.text = "$date1 ~ $date2"
                            }
                        }else if (mDateType == 2) {
                            if(!TextUtils.isEmpty(mStartTime)) {
                                val date =
                                    TimeUtils.millis2String(
                                        TimeUtils.string2Millis(
                                            mStartTime,
                                            TimeUtils.getSafeDateFormat("yyyy-MM")
                                        ) ?: 0L,
                                        TimeUtils.getSafeDateFormat("yyyy-MM")
                                    )
                                tvDate?.text = date
                            }
                        } else if (mDateType == 3) {
                            if(!TextUtils.isEmpty(mStartTime)) {
                                val date =
                                    TimeUtils.millis2String(
                                        TimeUtils.string2Millis(
                                            mStartTime,
                                            TimeUtils.getSafeDateFormat("yyyy")
                                        ) ?: 0L,
                                        TimeUtils.getSafeDateFormat("yyyy")
                                    )
                                tvDate?.text = date
                            }
                        }else {
                            ivPowerQuestion?.visibility=View.GONE
                            tvDate?.text = "最近24小时"
                        }
                    }
                }
            })

        }

        //发电功率名词解释
        ClickUtils.applySingleDebouncing(ivPowerQuestion){
            AppDialog.showNoticeDialog(mContext,
                getString(R.string.功率曲线_名词解释),
                object : ScrollMessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {

                    }

                    override fun onCancel(dialog: BaseDialog?) {
                    }
                }
            )
        }
    }
    fun reloadData() {
        // Requests statistics for the stored range, with the curve types in day mode and the bar
        // types otherwise.
        mCurrentVM.getStationStatistics(this,mContext,stationId,mDateType,mStartTime,mEndTime,types = if (mDateType == 0) mDefaultCurve else mDefaultBar)
    }
    /**
     * Adopts the range stored in StationTimeUtil for this date type when it differs from the
     * fragment's own, relabels tvDate and requests statistics; an equal range or no stored entry
     * leaves everything as it is.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        // A null tvDate means the view lookup failed, so nothing is done.
        if (tvDate == null) return
        val currentTime: StationTimeBean? = StationTimeUtil.getTimeData(mDateType)
        if (currentTime == null) return
        if(mStartTime == currentTime.startTime && mEndTime == currentTime.endTime && mWeekDate == currentTime.weekDate) {
            return
        }else {
            mStartTime = currentTime.startTime
            mEndTime = currentTime.endTime
            mWeekDate = currentTime.weekDate
            // Types outside 0 to 3 still take the new range and reload, but keep their label.
            if(mDateType == 0){
                ivPowerQuestion?.visibility=View.VISIBLE
                if(!TextUtils.isEmpty(mStartTime)) {
                    // mStartTime is parsed as a full date-time and reformatted to the label's
                    // pattern; the week branch does the same for both ends.
                    val date = TimeUtils.millis2String(TimeUtils.string2Millis(mStartTime), TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
                    tvDate?.text = date
                }
            }else if (mDateType == 1) {
                if(!TextUtils.isEmpty(mStartTime)) {
                    val date1 = (TimeUtils.millis2String(TimeUtils.string2Millis(mStartTime), TimeUtils.getSafeDateFormat("yyyy-MM-dd")))
                    val date2 = (TimeUtils.millis2String(TimeUtils.string2Millis(mEndTime), TimeUtils.getSafeDateFormat("yyyy-MM-dd")))
                    tvDate?.text = "$date1 ~ $date2"
                }
            }else if (mDateType == 2) {
                if(!TextUtils.isEmpty(mStartTime)) {
                    val date = (TimeUtils.millis2String(TimeUtils.string2Millis(mStartTime), TimeUtils.getSafeDateFormat("yyyy-MM")))
                    tvDate?.text = date
                }
            }else if (mDateType == 3) {
                if(!TextUtils.isEmpty(mStartTime)) {
                    val date = (TimeUtils.millis2String(TimeUtils.string2Millis(mStartTime), TimeUtils.getSafeDateFormat("yyyy")))
                    tvDate?.text = date
                }
            }
            mCurrentVM.getStationStatistics(this,mContext,stationId,mDateType,mStartTime,mEndTime,types = if (mDateType == 0) mDefaultCurve else mDefaultBar)
        }
    }

    fun refreshStationTime() {
        // onActivityResume compares against this entry, so saving right after a local change keeps
        // that change from being treated as a new range on the next resume.
        StationTimeUtil.putTimeData(mDateType, StationTimeBean(mWeekDate, mStartTime, mEndTime))
    }
    fun scrollToTop() {
        // Jumps without animation, unlike the smooth scroll in startGuide.
        svMore?.scrollTo(0, 0)
    }

    fun setKnowPv(knowPv: Boolean) {
        // Set by the host; controls whether statistics responses render the overview and self-use
        // panels.
        this.knowPv = knowPv
    }

    fun setHadPv(hadPv: Boolean) {
        // Read by the statistics handler when building overview rows and deciding whether the
        // self-use panels appear.
        this.hadPv = hadPv
    }

    /**
     * 获取时间所在周的第一天或最后一天日期
     * param isSunDay 是否是星期天 true-获取周日作为开始日期 false-获取周六结束日期
     */
    private fun getWeekFirstDay(isSunDay: Boolean): String {
        // A Locale.FRANCE calendar starts weeks on Monday, so setting DAY_OF_WEEK to SUNDAY lands
        // on the Sunday ending that week: a Wednesday moves four days forward and a Sunday stays
        // put; adding 6 then gives the following Saturday.
        val cal: Calendar = Calendar.getInstance(Locale.FRANCE)
        cal.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(mWeekDate)
        cal.set(
            Calendar.DAY_OF_WEEK,
            Calendar.SUNDAY
        ) // Set the day of week for the time to the value specified by field.
        val sb: String
        if (isSunDay) { //周日为每周第一天
            sb = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
        } else { //周六为每周最后一天
            cal.add(Calendar.DAY_OF_WEEK, 6)
            sb = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
        }
        return sb
    }

    //获取日期
    private fun getWeekFirstDay(date: String, isSunDay: Boolean): String {
        // Same Sunday-to-Saturday rule as the overload above, applied to the given date instead of
        // mWeekDate; initView uses it before mWeekDate is set.
        val cal = Calendar.getInstance(Locale.FRANCE)
        cal.time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)
        cal[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
        return if (isSunDay) { //周日为每周第一天
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
        } else { //周六为每周最后一天
            cal.add(Calendar.DAY_OF_WEEK, 6)
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
        }
    }

    //引导页

    private fun showNextPage(
        pageName: String,
        locationView: View,
        options: HighlightOptions,
        listener: OnLayoutInflatedListener
    ) {
        // Highlights a view as a rounded rectangle, with 32 and 12 as the library's round and
        // padding arguments; alwaysShow(true) shows it on every call, and
        // setEverywhereCancelable(false) stops taps outside from dismissing it.
        NewbieGuide.with(this)
            .setLabel(pageName)
            .alwaysShow(true)
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLightWithOptions(
                        locationView,
                        HighLight.Shape.ROUND_RECTANGLE, 32, 12,
                        options
                    )
                    .setLayoutRes(R.layout.view_guide_next_and_complete)
                    .setOnLayoutInflatedListener(listener)
                    .setEverywhereCancelable(false)
            )
            .build()
            .show()
    }

    private fun showRectGuide(
        pageName: String,
        highLightRectF: RectF,
        options: HighlightOptions,
        listener: OnLayoutInflatedListener,
        skOnTop: Boolean = false
    ) {
        // Same guide setup for a raw rectangle under the fixed label "x"; skOnTop chooses the
        // layout with the skip control on top.
        NewbieGuide.with(this)
            .alwaysShow(true)
            .setLabel("x")
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLightWithOptions(
                        highLightRectF,
                        HighLight.Shape.ROUND_RECTANGLE,
                        32,
                        options
                    )
                    .setLayoutRes(if (skOnTop) R.layout.view_guide_next_and_complete_sk_on_top else R.layout.view_guide_next_and_complete)
                    .setOnLayoutInflatedListener(listener)
                    .setEverywhereCancelable(false)
            )
            .build()
            .show()
    }

    fun setListener(dateTypeListener: DateTypeListener?) {
        // The stored listener can be replaced or cleared with null.
        this.dateTypeListener = dateTypeListener
    }
}
