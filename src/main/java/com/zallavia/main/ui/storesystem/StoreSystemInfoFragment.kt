/*
 * Shows one energy-storage chart in a fragment: a line chart of the day's power curve when type is
 * 0, or a bar chart of charge and discharge energy for any other type. initView reads the
 * arguments set by newInstance and builds only the chart that matches type. initData then requests
 * data from the view model, starts a repeating refresh timer and registers the observer. Each
 * result arrives as an action on the view model's LiveData and is turned into two parallel
 * ChartDataBean series. checkUnit rescales those series to a shared unit, then ChartHelper draws
 * them and a legend is added below. The timer keeps re-requesting data until stopTimer runs in
 * onDestroy.
 */
package com.zallavia.main.ui.storesystem

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ViewUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.hjq.base.util.NumberUtil.parseDouble
import com.hjq.base.util.NumberUtil.parseDoubleScale
import com.hjq.base.util.NumberUtil.parseFloat
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.ui.storesystem.StoreSystemDailyPowerCurveBean.StoreSystemDailyPowerCurveData
import com.zallavia.main.ui.storesystem.StoreSystemDailyPowerCurveBean.StoreSystemDailyPowerCurveDataValues
import com.zallavia.main.ui.storesystem.powerfullscreen.StoreSystemPowerFullScreenActivity
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.UnitUtils
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

class StoreSystemInfoFragment : AppVmFragment<StoreSystemVm>() {
    companion object {
        /**
         * Both values travel in the arguments Bundle, so they survive fragment recreation.
         * initView reads them back under the same keys.
         */
        fun newInstance(type: Int, hideFullScreen: Boolean = false): StoreSystemInfoFragment {
            val fragment = StoreSystemInfoFragment()
            val args = Bundle()
            args.putInt("STORE_SYSTEM_INFO_TYPE", type)
            args.putBoolean("STORE_SYSTEM_HIDE_FULL_SCREEN_TYPE", hideFullScreen)
            fragment.arguments = args
            return fragment
        }
    }

    // 0--每日功率曲线，其他--充电和放电
    var type = 0

    var hideFullScreen = false // 是否隐藏全屏

    /**
     * Each read looks the view up in the current view. Before the view exists these return
     * null.
     */
    val tvChartUnit: AppCompatTextView? get() = view?.findViewById(R.id.tv_chart_unit)

    val ivChartFull: AppCompatImageView? get() = view?.findViewById(R.id.iv_chart_full)

    val ivChartEmpty: AppCompatImageView? get() = view?.findViewById(R.id.iv_chart_empty)

    val llChartContent: LinearLayout? get() = view?.findViewById(R.id.ll_chart_content)

    val llChartLegend: LinearLayout? get() = view?.findViewById(R.id.ll_chart_legend)

    val llInfoContent: LinearLayout? get() = view?.findViewById(R.id.ll_info_content)

    lateinit var lineChart: LineChart

    lateinit var barchart: BarChart

    override fun getLayoutId(): Int {
        return R.layout.fragment_store_system_info
    }

    override fun initView() {
        // Missing arguments fall back to the daily power curve with the full-screen button shown.
        type = arguments?.getInt("STORE_SYSTEM_INFO_TYPE") ?: 0
        hideFullScreen = arguments?.getBoolean("STORE_SYSTEM_HIDE_FULL_SCREEN_TYPE") ?: false
        if (hideFullScreen) {
            ivChartFull?.visibility = View.GONE
        }
        // Only type is forwarded to the full-screen activity; hideFullScreen is not passed on.
        ClickUtil.applySingleDebouncing(ivChartFull) {
            val intent = Intent(mContext, StoreSystemPowerFullScreenActivity::class.java)
            intent.putExtra("STORE_SYSTEM_INFO_TYPE", type)
            startActivity(intent)
        }

        //图表
        if (type == 0) {
            // Only the chart for this type is created and the other lateinit property stays
            // uninitialised. Later code must therefore touch lineChart only when type is 0 and
            // barchart otherwise.
            lineChart = LineChart(mContext)
            // The height is the dp_200 dimension in pixels, truncated to an Int.
            lineChart.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context?.resources?.getDimension(R.dimen.dp_200)!!.toInt()
            )
            llChartContent?.addView(lineChart)
            ChartHelper.loadLineChart(mContext, lineChart, getString(R.string.电站_发电功率))
            // This unit text holds only until data arrives; checkUnit may replace kW with MW.
            tvChartUnit?.text = "${getString(R.string.图表_单位)} : kW"

        } else {
            barchart = BarChart(mContext)
            barchart.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context?.resources?.getDimension(R.dimen.dp_200)!!.toInt()
            )
            llChartContent?.addView(barchart)
            ChartHelper.loadBarChart(mContext, barchart, getString(R.string.电站_发电功率))
            tvChartUnit?.text = "${getString(R.string.图表_单位)} : kWh"
        }
        // INVISIBLE keeps the chart's space in the layout while it waits for a non-empty result
        // from the observer.
        llChartContent?.visibility = View.INVISIBLE
    }

    override fun initData() {
        if (type == 0) {
            // The first load happens here at once; the timer's first repeat follows four seconds
            // later.
            mCurrentVM?.getDailyPowerCurveData(this, mContext)
        } else {
            mCurrentVM?.getChargeAndDischargeData(this, mContext, type)
        }
        startTimer()
        initObserver()
    }

    private fun initObserver() {
        // Actions are told apart by their string and anything else is ignored. msg is cast with
        // as?, so a payload of another type becomes null and falls through to the empty state.
        mCurrentVM?.action?.observe(this, DataObserver {
            when (it.action) {
                "ACTION_GET_DAILY_POWER_CURVE_DATA" -> { //获取每日的功率曲线数据
                    val values = (it.msg) as? ArrayList<StoreSystemDailyPowerCurveData>
                    if (values != null && values.size > 1) {
                        // time_f strings are compared as text, and a null time sorts as an empty
                        // string, ahead of every other entry.
                        values.sortBy { it.time_f ?: "" }
                    }
                    if (!values.isNullOrEmpty()) {
                        llChartContent?.visibility = View.VISIBLE
                        ivChartEmpty?.visibility = View.INVISIBLE
                        //图表
                        val dailyPowerCurveDataList = dealWithDailyPowerCurveData(values)
                        val unit = checkUnit(dailyPowerCurveDataList, 0)
                        tvChartUnit?.text = "${getString(R.string.图表_单位)} : $unit"
                        ChartHelper.setMultLineData(
                            mContext,
                            lineChart,
                            dailyPowerCurveDataList
                        )
                        // At most eight x-axis labels are forced: a series of five points gets
                        // five labels and one of twelve points gets eight. Only the first series'
                        // length is checked, since both series hold one entry per input item.
                        if (dailyPowerCurveDataList.isNotEmpty() && dailyPowerCurveDataList[0].size > 8) {
                            lineChart.xAxis.setLabelCount(8, true)
                        } else if (dailyPowerCurveDataList.isNotEmpty()) {
                            lineChart.xAxis.setLabelCount(dailyPowerCurveDataList[0].size, true)
                        }
                        // The legend names are given in the same order as the series from
                        // dealWithDailyPowerCurveData: system active power first, then the grid
                        // gateway point.
                        loadChartFooter(
                            arrayListOf(
                                getString(R.string.系统有功功率),
                                getString(R.string.电网关口点功率)
                            )
                        )
                    } else {
                        ivChartEmpty?.visibility = View.VISIBLE
                        llChartContent?.visibility = View.INVISIBLE
                    }
                }
                "ACTION_GET_CHARGE_AND_DISCHARGE_DATA" -> { //获取充电电量和放电电量
                    val values = (it.msg) as? ArrayList<StoreSystemChargeDischargeBarChartBean>
                    if (!values.isNullOrEmpty()) {
                        llChartContent?.visibility = View.VISIBLE
                        ivChartEmpty?.visibility = View.INVISIBLE
                       //图表
                        val datas = dealWithChargeAndDisChargeData(values)
                        // Passing 1 selects kWh, or MWh for large values, instead of kW/MW.
                        val unit = checkUnit(datas,1)
                        tvChartUnit?.text = "${getString(R.string.图表_单位)} : $unit"
                        ChartHelper.setMultBarChart(
                            barchart,
                            datas,
                            note = ""
                        )
                        loadChartFooter(
                            arrayListOf(
                                getString(R.string.充电量),
                                getString(R.string.放电量)
                            )
                        )
                    } else {
                        ivChartEmpty?.visibility = View.VISIBLE
                        llChartContent?.visibility = View.INVISIBLE
                    }
                }
                else -> {}
            }
        })
    }

    /**
     * 将曲线中的数据属性加入到下方图例处
     * @param nameList 图例名称
     */
    fun loadChartFooter(nameList: ArrayList<String>) {
        // An empty list only clears the legend.
        if (nameList.isEmpty()) {
            llChartLegend?.removeAllViews()
            return
        }
        llChartLegend?.removeAllViews()
        nameList.forEachIndexed { index, name ->
            val allViewFoot =
                ViewUtils.layoutId2View(R.layout.layout_chart_foot)
            val footNote = allViewFoot.findViewById<AppCompatTextView>(R.id.tv_chart_note)
            val footMark = allViewFoot.findViewById<View>(R.id.v_mark_view)
            footNote.text = name
            if (type == 0) {
                // Colours are picked by index modulo the list size, so extra names wrap back to
                // the first colour. The line chart uses roundColorList and the bar chart uses
                // gradientColorList.
                footMark?.setBackgroundResource(ChartHelper.roundColorList[index % ChartHelper.roundColorList.size])
            } else {
                footMark?.setBackgroundResource(ChartHelper.gradientColorList[index % ChartHelper.gradientColorList.size])
            }
            llChartLegend?.addView(allViewFoot)
        }
        // The legend's parent must be a LinearLayout, because its layout params are cast to
        // LinearLayout.LayoutParams to set vertical centring.
        val layoutParam = llChartLegend?.layoutParams as LinearLayout.LayoutParams
        layoutParam.gravity = Gravity.CENTER_VERTICAL
        llChartLegend?.layoutParams = layoutParam
    }

    /**
     * 处理每日发电曲线的数据
     * @param datas ArrayList<StoreSystemDailyPowerCurveData>
     * @return ArrayList<ArrayList<ChartDataBean>>
     */
    fun dealWithDailyPowerCurveData(datas: ArrayList<StoreSystemDailyPowerCurveData>): ArrayList<ArrayList<ChartDataBean>> {
        //图表数据源
        val powerData = ArrayList<ChartDataBean>()
        // Both series are built in step, with one bean per input item in each even when the item
        // has no value for that series. This keeps them the same length and aligned by time.
        val bigPowerData = ArrayList<ChartDataBean>()
        //总的数据源
        val totalData = ArrayList<ArrayList<ChartDataBean>>()
        try {
            datas.forEach {
                // Each item holds its values as a JSON string, which is parsed separately for
                // every point.
                val values = GsonUtils.fromJson(
                    it.values,
                    StoreSystemDailyPowerCurveDataValues::class.java
                )
                val powerBean = ChartDataBean()
                val bigPowerBean = ChartDataBean()
                // A timestamp containing a space keeps only the part after the first space, so
                // "yyyy-MM-dd HH:mm" becomes "HH:mm". A timestamp without a space is used whole.
                val dateTimes = it.time_f?.split(" ")
                if (dateTimes!!.size > 1) {
                    powerBean.time = dateTimes[1]
                    bigPowerBean.time = dateTimes[1]
                } else {
                    powerBean.time = it.time_f
                    bigPowerBean.time = it.time_f
                }
                values!!.get2()?.let { value ->
                    if (value.size > 0) {
                        // Values above 1000 in magnitude keep full precision, because checkUnit
                        // will convert and round them afterwards. Smaller values are cut to two
                        // decimals here by parseDoubleScale. For example, 1234.567 stays as it is,
                        // while 12.345 is reduced to two decimals.
                        if (abs(parseDouble(value[0])) > 1000) {
                            powerBean.value = parseDouble(value[0]).toString()
                        } else {
                            powerBean.value = parseDoubleScale(parseDouble(value[0]).toString(), 2)
                        }
                        powerBean.note = "${getString(R.string.系统有功功率)} : "
                    }
                }
                // The grid gateway series follows the same rule, using the first element of
                // get3().
                values!!.get3()?.let { bigValue ->
                    if (bigValue.size > 0) {
                        if (abs(parseDouble(bigValue[0])) > 1000) {
                            bigPowerBean.value = parseDouble(bigValue[0]).toString()
                        } else {
                            bigPowerBean.value = parseDoubleScale(parseDouble(bigValue[0]).toString(), 2)
                        }
                        bigPowerBean.note = "${getString(R.string.电网关口点功率)} : "
                    }
                }
                powerBean.color = ChartHelper.colorList[0]
                bigPowerBean.color = ChartHelper.colorList[1]
                powerData.add(powerBean)
                bigPowerData.add(bigPowerBean)
            }
            // 这里又将二级数组的数据，组成三级数组，放到一级数组中，形成三级数组
            totalData.add(powerData)
            totalData.add(bigPowerData)
            return totalData
        } catch (e: Exception) {
            e.printStackTrace()
            return totalData
        }
    }

    /**
     * 处理充放电数据
     */
    fun dealWithChargeAndDisChargeData(datas: ArrayList<StoreSystemChargeDischargeBarChartBean>): ArrayList<ArrayList<ChartDataBean>> {
        //图表数据源
        val chargeData = ArrayList<ChartDataBean>()
        val disCharge = ArrayList<ChartDataBean>()
        //总的数据源
        val totalData = ArrayList<ArrayList<ChartDataBean>>()
        try {
            datas.forEachIndexed() { index, item ->
                val chargeBean = ChartDataBean()
                val disChargeBean = ChartDataBean()
                // 这里需要特殊处理一下时间
                chargeBean.time = item.time ?: ""
                disChargeBean.time = item.time ?: ""
                when (type) {
                    1, 2 -> {
                        // For types 1 and 2 the label keeps the second dash-separated piece, so
                        // "yyyy-MM-dd" or "yyyy-MM" gives "MM". Other types keep item.time as it
                        // is, with null shown as an empty label.
                        val dateTimes = item.time?.split("-")
                        if (dateTimes!!.size > 1) {
                            chargeBean.time = dateTimes[1]
                            disChargeBean.time = dateTimes[1]
                        }
                    }
                    else -> {
                    }
                }
                // A -9999 in either field zeroes both fields, so the pair is drawn as zero. The
                // input item itself is changed.
                if (item.charge == "-9999" || item.discharge == "-9999") {
                    item.charge = "0"
                    item.discharge = "0"
                }
                //添加量纲
                if (abs(parseDouble(item.charge)) > 1000) {
                    chargeBean.value = item.charge.toString()
                } else {
                    chargeBean.value = parseDoubleScale(item.charge.toString(), 2)
                }
                if (abs(parseDouble(item.discharge)) > 1000) {
                    disChargeBean.value = item.discharge.toString()
                } else {
                    disChargeBean.value = parseDoubleScale(item.discharge.toString(), 2)
                }

                chargeBean.note = getString(R.string.充电量)
                disChargeBean.note = getString(R.string.放电量)

                chargeBean.color = ChartHelper.colorList[0]
                disChargeBean.color = ChartHelper.colorList[1]

                chargeData.add(chargeBean)
                disCharge.add(disChargeBean)
            }
            // 这里是为了补全横坐标
            display@ run {
                // Short series are padded so the real bars sit centred: an even count is padded to
                // 8 slots and an odd count to 7. The blank count is therefore always even and
                // splits equally between front and back. For example, 3 items get 2 blanks before
                // and 2 after, and 2 items get 3 and 3. Eight or more items are left alone.
                val displayNumber = if (chargeData.size % 2 == 0) 8 else 7
                if (chargeData.size < displayNumber) {
                    val displayHalf = displayNumber - chargeData.size
                    val half = displayHalf / 2
                    val halfBack = displayHalf - half
                    for (i in 0 until half) {
                        // Blank beans have an empty time and value, and checkUnit skips empty
                        // values, so padding never affects the unit. The same blank object is
                        // placed in both series.
                        val emptyBean = ChartDataBean().apply {
                            time = ""
                            value = ""
                        }
                        chargeData.add(0, emptyBean)
                        disCharge.add(0, emptyBean)
                    }
                    for (i in 0 until halfBack) {
                        val emptyBean = ChartDataBean().apply {
                            time = ""
                            value = ""
                        }
                        chargeData.add(emptyBean)
                        disCharge.add(emptyBean)
                    }
                }
            }

            // 这里又将二级数组的数据，组成三级数组，放到一级数组中，形成三级数组
            totalData.add(chargeData)
            totalData.add(disCharge)
            return totalData
        } catch (e: Exception) {
            e.printStackTrace()
            return totalData
        }
    }

    var mTimer: Timer? = null
    var mTimerTask: TimerTask? = null
    /**
     * This counts the remaining refresh runs. Because it starts at Int.MAX_VALUE, the timer in
     * practice keeps running until stopTimer is called.
     */
    var mCurrentTime = Int.MAX_VALUE

    /**
     * 开启定时获取信息
     */
    private fun startTimer() {
        // A task that is already scheduled means the timer is running, so repeat calls do nothing.
        if (mTimerTask != null) return
        mCurrentTime = Int.MAX_VALUE
        mTimer = Timer()
        mTimerTask = object : TimerTask() {

            // run executes on the Timer's background thread, so the view-model request is posted
            // to the main thread.
            override fun run() {
                if (mCurrentTime > 0) {
                    mCurrentTime--
                    ThreadUtils.runOnUiThread {
                        if (type == 0) {
                            mCurrentVM?.getDailyPowerCurveData(
                                this@StoreSystemInfoFragment,
                                mContext
                            )
                        } else {
                            mCurrentVM?.getChargeAndDischargeData(
                                this@StoreSystemInfoFragment,
                                mContext,
                                type
                            )
                        }
                    }
                } else {
                    // When the counter reaches zero the timer shuts itself down and clears both
                    // fields, so a later startTimer call could schedule a new one.
                    mTimer?.cancel()
                    mTimerTask?.cancel()
                    mTimer = null
                    mTimerTask = null
                    ThreadUtils.runOnUiThread {}
                }
            }
        }
        // The first refresh comes 4000 ms after start, then one every 240000 ms, which is four
        // minutes.
        mTimer?.schedule(mTimerTask, 4000, 240 * 1000)
    }

    /**
     * Clearing both fields here matches the null check in startTimer, which lets the timer be
     * started again.
     */
    fun stopTimer() {
        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimer = null
        mTimerTask = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping here ends the background refreshes once the fragment is destroyed.
        stopTimer()
    }

    // 检查输入数组中是否有数值大于1000，如果有，所有数据除1000，然后单位把k变成M
    //  type 0--每日功率曲线，1--充电和放电
    fun checkUnit(dataSet: ArrayList<ArrayList<ChartDataBean>>, type: Int): String {
        // The parameter type shadows the fragment's field. A single value above 1000 in magnitude
        // switches every value in every series, so all series share one unit. For example, with
        // series [800, 1200] and [50], the 1200 sets isLarge and all three values are converted.
        var isLarge = false
        var unit = if (type == 0) "kW" else "kWh"

        dataSet.forEachIndexed { index, chartDataBeans ->
            chartDataBeans.forEachIndexed { index, chartDataBean ->
                if (chartDataBean.value != null && chartDataBean.value != "") {
                    val value = chartDataBean.value
                    if (abs(parseFloat(value)) > 1000) {
                        isLarge = true
                    }
                }
            }
        }
        if (isLarge) {
            // 说明api数值是kw，因为adapter直接展示，所以这里直接改变数值为除1000厚的
            dataSet.forEachIndexed { index, chartDataBeans ->
                chartDataBeans.forEachIndexed { index, chartDataBean ->
                    if (chartDataBean.value != null && chartDataBean.value != "") {
                        val value = chartDataBean.value
                        // 这里应该判断一下单位
                        var afterValue =
                            UnitUtils.transPowerUnit(parseDouble(value), 1, 2).toString()
                        afterValue = parseDoubleScale(afterValue, 2)
                        chartDataBean.value = afterValue
                    }
                }
            }
            // Only the returned label changes here; the observer writes it into tvChartUnit.
            unit = if (type == 0) "MW" else "MWh"
        }
        return unit
    }

}
