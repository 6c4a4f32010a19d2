/*
 * Shows one store-system chart and refreshes it on a timer. When type is 0 it is a line chart of
 * daily power; for any other type it is a charge/discharge bar chart. initView reads the
 * arguments, builds the matching chart in code and adds it to a hidden container. initData asks
 * the view model for data, starts the refresh timer and subscribes to the view model's action
 * stream. Each result that arrives is turned into two parallel series by a dealWith method, drawn
 * through ChartHelper, and followed by a rebuilt legend. The timer asks for the same data again
 * every four minutes until onDestroy stops it.
 */
package com.zallavia.main.ui.storesystem.powerfullscreen.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ViewUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.ui.storesystem.StoreSystemAction
import com.zallavia.main.ui.storesystem.StoreSystemChargeDischargeBarChartBean
import com.zallavia.main.ui.storesystem.StoreSystemDailyPowerCurveBean
import com.zallavia.main.ui.storesystem.StoreSystemVm
import com.zallavia.main.ui.storesystem.powerfullscreen.StoreSystemPowerFullScreenActivity
import com.zallavia.main.util.ClickUtil
import java.util.Timer
import java.util.TimerTask

class StoreSystemInfoFullFragment : AppVmFragment<StoreSystemVm>() {

    companion object {
        /**
         * The bundle keys written here must match the ones initView reads back. The hide flag only
         * hides the full-screen button and is never forwarded to the activity that button opens.
         */
        fun newInstance(
            type: Int, hideFullScreen: Boolean = false
        ): StoreSystemInfoFullFragment {
            val fragment = StoreSystemInfoFullFragment()
            val bundle = Bundle()
            bundle.putInt("STORE_SYSTEM_INFO_TYPE", type)
            bundle.putBoolean("STORE_SYSTEM_HIDE_FULL_SCREEN_TYPE", hideFullScreen)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Each lazy view is looked up against view the first time it is read, and that result is
     * cached for good. If the first read happens before the view exists, the cached value stays
     * null, so these should only be read from initView onward.
     */
    val tvChartUnit: AppCompatTextView? by lazy { view?.findViewById<AppCompatTextView>(R.id.tv_chart_unit) }
    val ivChartFull: AppCompatImageView? by lazy { view?.findViewById<AppCompatImageView>(R.id.iv_chart_full) }
    val ivChartEmpty: AppCompatImageView? by lazy { view?.findViewById<AppCompatImageView>(R.id.iv_chart_empty) }
    val llChartContent: LinearLayout? by lazy { view?.findViewById<LinearLayout>(R.id.ll_chart_content) }
    val llChartLegend: LinearLayout? by lazy { view?.findViewById<LinearLayout>(R.id.ll_chart_legend) }
    val llInfoContent: LinearLayout? by lazy { view?.findViewById<LinearLayout>(R.id.ll_info_content) }

    // 0 = power curve (line chart), otherwise charge/discharge (bar chart)
    var type: Int = 0
    var hideFullScreen = false
    var mTimer: Timer? = null
    var mTimerTask: TimerTask? = null
    /**
     * Counts down the ticks left. Each timer run subtracts one, and the timer cancels itself once
     * the count reaches 0; startTimer resets it to Int.MAX_VALUE.
     */
    var mCurrentTime = Int.MAX_VALUE
    /**
     * Only the chart that matches type is ever initialised. Touching the other one throws, so
     * lineChart is used only for the power-curve action and barchart only for the charge/discharge
     * action.
     */
    lateinit var lineChart: LineChart
    lateinit var barchart: BarChart

    override fun getLayoutId(): Int {
        return R.layout.fragment_store_system_info_full
    }

    override fun initView() {
        // If the arguments are missing, or the key is absent, getInt gives 0, which selects the
        // power-curve line chart.
        type = arguments?.getInt("STORE_SYSTEM_INFO_TYPE") ?: 0
        hideFullScreen = arguments?.getBoolean("STORE_SYSTEM_HIDE_FULL_SCREEN_TYPE") ?: false
        if (hideFullScreen) {
            ivChartFull?.visibility = View.GONE
        }
        // The click is debounced so a double tap cannot open two activities. Only type is passed
        // to the full-screen activity.
        ClickUtil.applySingleDebouncing(ivChartFull) { v: View? ->
            //全屏切换
            val intent = Intent(mContext, StoreSystemPowerFullScreenActivity::class.java)
            intent.putExtra("STORE_SYSTEM_INFO_TYPE", type)
            startActivity(intent)
        }
        if (type == 0) {//功率
            lineChart = LineChart(mContext)
            // The height comes from the dp_200 dimension, converted to whole pixels. The !! means
            // the fragment must be attached to a context at this point.
            lineChart.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    context?.resources?.getDimension(R.dimen.dp_200)!!.toInt()
                )
            llChartContent?.addView(lineChart)
            val note = getString(R.string.电站_发电功率)
            ChartHelper.loadLineChart(
                mContext, lineChart, note
            )
            tvChartUnit?.text = "${getString(R.string.图表_单位)} : kW"
        } else {
            barchart = BarChart(mContext)
            barchart.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    context?.resources?.getDimension(R.dimen.dp_200)!!.toInt()
                )
            llChartContent?.addView(barchart)
            val note = getString(R.string.电站_发电功率)
            ChartHelper.loadBarChart(
                mContext, barchart, note
            )
            tvChartUnit?.text = "${getString(R.string.图表_单位)} : kWh"
        }
        // The chart container stays invisible until the observer receives a non-empty result.
        llChartContent?.visibility = View.INVISIBLE
    }

    override fun initData() {
        if (type == 0) {//功率 获取日发电曲线数据
            // The result does not come back from this call. It arrives through the view model's
            // action LiveData, which initObserver subscribes to.
            mCurrentVM?.getDailyPowerCurveData(this, mContext)
        } else {//充/放电 日或者月图表数据
            mCurrentVM?.getChargeAndDischargeData(this, mContext, type)
        }
        // The timer's first run is 4 seconds away, so this initial request is not sent twice
        // straight away.
        startTimer()
        initObserver()
    }

    private fun initObserver() {
        // One action stream carries both kinds of result, and they are told apart by the action
        // string.
        mCurrentVM?.action?.observe(this, DataObserver<StoreSystemAction> { info ->
            if (info.action == "ACTION_GET_DAILY_POWER_CURVE_DATA") {//日发电曲线数据
                // A safe cast: a msg of any other type becomes null and is shown the same way as
                // an empty result.
                val datas = info.msg as? ArrayList<StoreSystemDailyPowerCurveBean.StoreSystemDailyPowerCurveData>
                if (datas != null && datas.size > 1) {
                    // Sorts the list in place by ascending id, so the points are plotted in id
                    // order rather than arrival order.
                    datas.sortBy { it.id }
                }
                if (datas.isNullOrEmpty()) {
                    ivChartEmpty?.visibility = View.VISIBLE
                    llChartContent?.visibility = View.INVISIBLE
                } else {
                    llChartContent?.visibility = View.VISIBLE
                    ivChartEmpty?.visibility = View.INVISIBLE
                    val mutableListLine = dealWithDailyPowerCurveData(datas)
                    ChartHelper.setMultLineData(
                        mContext,
                        lineChart,
                        mutableListLine
                    )
                    // The X-axis labels are capped at 7 and forced to equal spacing. For example,
                    // 96 points get 7 labels while 5 points get 5. The isNotEmpty checks guard
                    // against the empty list that a parse failure returns.
                    if (mutableListLine.isNotEmpty() && mutableListLine[0].size > 7) {
                        lineChart.xAxis.setLabelCount(7, true) //  X坐标是时间，等距显示7条坐标点
                    } else if (mutableListLine.isNotEmpty()) {
                        lineChart.xAxis.setLabelCount(mutableListLine[0].size, true)
                    }
                    val noteList = arrayOf(
                        getString(R.string.系统有功功率),
                        getString(R.string.电网关口点功率)
                    )
                    // The legend names follow the series order built by
                    // dealWithDailyPowerCurveData: index 0 is the system active power, index 1 the
                    // grid gateway power.
                    loadChartFooter(arrayListOf(*noteList))
                }
            } else if (info.action == "ACTION_GET_CHARGE_AND_DISCHARGE_DATA") {//充/放电数据
                val datas = info.msg as? ArrayList<StoreSystemChargeDischargeBarChartBean>
                if (datas.isNullOrEmpty()) {
                    ivChartEmpty?.visibility = View.VISIBLE
                    llChartContent?.visibility = View.INVISIBLE
                } else {
                    llChartContent?.visibility = View.VISIBLE
                    ivChartEmpty?.visibility = View.INVISIBLE
                    val list1: ArrayList<ArrayList<ChartDataBean>> =
                        dealWithChargeAndDisChargeData(datas)
                    ChartHelper.setMultBarChart(
                        barchart,
                        list1,
                        note = ""
                    )
                    val noteList = arrayOf(
                        getString(R.string.充电量),
                        getString(R.string.放电量)
                    )
                    // The names follow the series order: charge first, discharge second.
                    loadChartFooter(arrayListOf(*noteList))
                }
            }
        })
    }


    /**
     * Clears the legend, then adds one inflated item per name. The item's colour is chosen by the
     * name's index modulo the colour list size, using the round list for the line chart and the
     * gradient list for the bar chart. For example, with two colours the name at index 2 wraps
     * back to colour 0.
     */
    fun loadChartFooter(nameList: ArrayList<String>) {
        if (nameList.isEmpty()) {//为空，底部标注（颜色标注和名称）不显示
            llChartLegend?.removeAllViews()
        } else {
            llChartLegend?.removeAllViews()
            for (i in nameList.indices) {
                val view: View = ViewUtils.layoutId2View(R.layout.layout_chart_foot)
                val tvName: AppCompatTextView = view.findViewById(R.id.tv_chart_note)
                val vMarView = view.findViewById<View>(R.id.v_mark_view)
                tvName.text = nameList[i]
                if (type == 0) {//功率
                    vMarView?.setBackgroundResource(ChartHelper.roundColorList[i % ChartHelper.roundColorList.size])
                } else {
                    vMarView?.setBackgroundResource(ChartHelper.gradientColorList[i % ChartHelper.gradientColorList.size])
                }
                llChartLegend?.addView(view)
            }
        }
    }

    /********** 各种图表数据解析  */
    //日发电曲线数据解析
    fun dealWithDailyPowerCurveData(datas: ArrayList<StoreSystemDailyPowerCurveBean.StoreSystemDailyPowerCurveData>): ArrayList<ArrayList<ChartDataBean>> {
        // Builds two lists with one point per input record, at matching positions.
        val dataList1 = ArrayList<ChartDataBean>()
        val dataList2 = ArrayList<ChartDataBean>()
        val dataLists: ArrayList<ArrayList<ChartDataBean>> = ArrayList()
        // Any exception is only logged. The two lists are added to dataLists only at the very end,
        // so a failure anywhere returns an empty outer list.
        try {
            datas.forEach {
                // Each record's values field is a JSON string, parsed separately; get2 and get3
                // supply the two series.
                val values =
                    GsonUtils.fromJson(
                        it.values,
                        StoreSystemDailyPowerCurveBean.StoreSystemDailyPowerCurveDataValues::class.java
                    )
                val data1 = ChartDataBean()
                val data2 = ChartDataBean()
                // If time_f contains a space, only the text after the first space is kept as the X
                // label; otherwise the whole string is used.
                val timeFs = it.time_f?.split(" ")
                if (timeFs!!.size > 1) {
                    data1.time = timeFs[1]//时间
                    data2.time = timeFs[1]
                } else {
                    data1.time = it.time_f
                    data2.time = it.time_f
                }
                val data2List = values.get2()
                if (data2List != null && data2List.size > 0) {
                    // Uses the first element of the list, scaled to 2 decimals. If the list is
                    // empty, the point keeps ChartDataBean's default value and note.
                    data1.value = NumberUtil.parseDoubleScale(data2List[0], 2) //数据值
                    data1.note = "${getString(R.string.系统有功功率)} : "
                }
                val data3List = values.get3()
                if (data3List != null && data3List.size > 0) {
                    // This value is parsed to a double, turned back into a string and then scaled
                    // to 2 decimals.
                    data2.value = NumberUtil.parseDoubleScale(
                        NumberUtil.parseDouble(data3List[0]).toString(), 2
                    ) //数据值
                    data2.note = "${getString(R.string.电网关口点功率)} : "
                }
                // Colours 0 and 1 match the two series' positions in the legend order.
                data1.color = ChartHelper.colorList[0]
                data2.color = ChartHelper.colorList[1]
                dataList1.add(data1)
                dataList2.add(data2)
            }
            dataLists.run {
                add(dataList1)//系统有功功率
                add(dataList2)//电网关口点功率
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dataLists
    }

    //充电放电数据解析
    fun dealWithChargeAndDisChargeData(datas: ArrayList<StoreSystemChargeDischargeBarChartBean>): ArrayList<ArrayList<ChartDataBean>> {
        val dataList1 = ArrayList<ChartDataBean>()
        val dataList2 = ArrayList<ChartDataBean>()
        val dataLists: ArrayList<ArrayList<ChartDataBean>> = ArrayList()
        try {
            datas.forEach {
                val data1 = ChartDataBean()
                val data2 = ChartDataBean()
                data1.time = it.time ?: "" //时间
                data2.time = it.time ?: ""
                // For type 1 the label becomes the second hyphen-separated part of time; for
                // example "a-b-c" gives "b".
                if (type == 1) {
                    val dateSplit = it.time?.split("-")
                    if (dateSplit!!.size > 1) {
                        data1.time = dateSplit[1]//时间
                        data2.time = dateSplit[1]
                    }
                }
                // A -9999 in either field sets both charge and discharge to "0". This changes the
                // input bean itself, not a copy.
                if (it.charge == "-9999" || it.discharge == "-9999") {
                    it.charge = "0"
                    it.discharge = "0"
                }
                data1.value =
                    NumberUtil.parseDoubleScale("${it.charge}", 2) //数据值
                data2.value =
                    NumberUtil.parseDoubleScale("${it.discharge}", 2) //数据值
                data1.note = getString(R.string.充电量) //充电量
                data2.note = getString(R.string.放电量) //放电量
                data1.color = ChartHelper.colorList[0]
                data2.color = ChartHelper.colorList[1]
                dataList1.add(data1)
                dataList2.add(data2)
            }
            // Pads short data to 7 slots, split before and after the real points. With 3 records
            // the gap of 4 becomes 2 blanks before and 2 after; with 4 records the gap of 3
            // becomes 1 before and 2 after.
            if (dataList1.size < 7) {//不够七个数据点，在前后列表其他添加数据使得高度不要太高了，显示时图表不需要显示该数据点，View会自动全部显示
                val subNum = 7 - dataList1.size
                val addSubNumBefore = subNum / 2
                val addSubNumAfter = subNum - addSubNumBefore
                for (i in 0 until addSubNumBefore) {
                    val data1 = ChartDataBean()
                    data1.time = "" //时间
                    data1.value = ""  //数据值
                    // The same blank object is inserted into both series at the same index, so the
                    // two lists stay aligned.
                    dataList1.add(0, data1)
                    dataList2.add(0, data1)
                }
                for (i in 0 until addSubNumAfter) {
                    val data1 = ChartDataBean()
                    data1.time = ""//时间
                    data1.value = ""  //数据值
                    dataList1.add(data1)
                    dataList2.add(data1)
                }
            }
            dataLists.run {
                add(dataList1)//充电量
                add(dataList2)//放电量
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dataLists
    }

    /*********** ------------------- 定时器操作 ---------------------*/
    private fun startTimer() {
        // Returns early so a second call cannot start another timer while one is already
        // scheduled.
        if (mTimerTask != null) return
        mCurrentTime = Int.MAX_VALUE;//重置为默认最大值
        mTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                // run executes on the Timer's own thread, so the view model request is posted to
                // the UI thread.
                if (mCurrentTime > 0) {
                    mCurrentTime--//定时器开始自减，设计使用
                    ThreadUtils.runOnUiThread {
                        if (type == 0) {//功率
                            mCurrentVM?.getDailyPowerCurveData(this@StoreSystemInfoFullFragment, mContext)
                        } else {//充/放电 日或者月图表数据
                            mCurrentVM?.getChargeAndDischargeData(this@StoreSystemInfoFullFragment, mContext, type)
                        }
                    }
                } else {
                    // 终止此计时器
                    mTimer?.cancel()
                    // At zero the timer cancels itself and clears both fields, which lets a later
                    // startTimer call schedule a new one.
                    mTimerTask?.cancel()
                    mTimer = null
                    mTimerTask = null
                    ThreadUtils.runOnUiThread {
                    }
                }
            }
        }
        mTimerTask = task
        // The first run comes after 4000 ms, and each later run follows 240000 ms after the one
        // before.
        mTimer?.schedule(task, 4000L, 240000L) //4s后开始，每4分钟重载一次界面
    }

    /**
     * Clearing both fields returns the fragment to the state startTimer expects before it
     * schedules a new timer.
     */
    fun stopTimer() {
        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimer = null
        mTimerTask = null
    }

    /**
     * Stops the timer so that no more requests are posted after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
    }
}
