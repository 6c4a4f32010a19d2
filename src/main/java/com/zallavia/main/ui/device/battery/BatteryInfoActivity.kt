/*
 * Shows one device's battery status screen: a headline card, a SOC card, a grid of key figures,
 * run data, a SOC line chart and a yearly self-discharge bar chart. initView builds the lists and
 * both charts and hides the optional sections. initData asks the view model for the battery list
 * and battery info, then registers the observer that turns each result action into view updates.
 * The list index picked from the title menu becomes mCode. mCode is sent with every info and
 * self-discharge request, and it decides whether the headline card shows power (index 0) or SOH
 * (any other index).
 */
package com.zallavia.main.ui.device.battery

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.hjq.bar.OnTitleBarListener
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.DateDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.main.ui.device.batteryfull.BatteryFullInfoActivity
import com.zallavia.main.ui.device.bean.DeviceDetailBean
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.util.ClickUtil
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 *    desc   : 电池首页
 */
class BatteryInfoActivity : AppVmActivity<BatteryVm>() {
    /**
     * Title bar. Its text shows the chosen battery's name, and tapping it opens the battery picker
     * built from mBatteryStringList.
     */
    val tbTitle by lazy { findViewById<MyTitleBar>(R.id.tb_elect_title) }

    /**
     * Headline card. For index 0 its three texts show battery power and state; for other indexes
     * they show SOH, and its background drawable is swapped to match.
     */
    val clCharging by lazy { findViewById<ConstraintLayout>(R.id.cl_battery_charge) }
    val tvChargingSubTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_battery_charge_sub_title) }
    val tvChargingTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_battery_charge_title) }
    val tvChargingUnit by lazy { findViewById<AppCompatTextView>(R.id.tv_battery_charge_unit) }

    /**
     * SOC card. It is filled the same way for every battery index.
     */
    val tvSocSubTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_battery_soc_sub_title) }
    val tvSocTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_battery_soc_title) }
    val tvSocUnit by lazy { findViewById<AppCompatTextView>(R.id.tv_battery_soc_unit) }

    /**
     * Holds the SOC line chart and its legend row, which are both added in code by initChart.
     */
    val llChartContainer by lazy { findViewById<LinearLayout>(R.id.ll_battery_info_chart) }
    val tvChartUnit by lazy { findViewById<AppCompatTextView>(R.id.tv_battery_info_chart_unit) }
    val ivZoom by lazy { findViewById<AppCompatImageView>(R.id.iv_battery_info_zoom) }

    /**
     * The self-discharge section. It is shown only for non-zero indexes whose regulatoryInfo is
     * "1".
     */
    val llPowerChartContainer by lazy { findViewById<LinearLayout>(R.id.ll_battery_power_chart_container) }
    val llBarChartContainer by lazy { findViewById<LinearLayout>(R.id.ll_battery_power_chart) }
    val tvBarChartUnit by lazy { findViewById<AppCompatTextView>(R.id.tv_battery_power_chart_unit) }
    val ivBarEmpty by lazy { findViewById<AppCompatImageView>(R.id.iv_chart_power_empty) }
    val ivChartEmpty by lazy { findViewById<AppCompatImageView>(R.id.iv_chart_empty) }
    val llRunData by lazy { findViewById<LinearLayout>(R.id.ll_battery_info_run_data) }
    val rvRunData by lazy { findViewById<RecyclerView>(R.id.rv_battery_info_run_data) }

    val rvTag by lazy { findViewById<RecyclerView>(R.id.rv_battery_tag) }

    /**
     * Year selector for the bar chart. The text and both arrows all edit mSelectYear and then
     * re-request the self-discharge data.
     */
    val tvYear by lazy { findViewById<AppCompatTextView>(R.id.tv_power_detail_chart_year) }
    val ivLeft by lazy { findViewById<AppCompatImageView>(R.id.iv_power_chart_selector_left) }
    val ivRight by lazy { findViewById<AppCompatImageView>(R.id.iv_power_chart_selector_right) }

    /**
     * Serial number and manufacture date. This row is shown only when a non-zero battery index is
     * chosen.
     */
    val tvBatterySn by lazy { findViewById<AppCompatTextView>(R.id.tv_battery_sn) }
    val tvBatteryDate by lazy { findViewById<AppCompatTextView>(R.id.tv_battery_date) }

    val clBatterySn by lazy { findViewById<ConstraintLayout>(R.id.cl_battery_sn) }
    val clBatterySoc by lazy { findViewById<ConstraintLayout>(R.id.cl_battery_soc) }

    /**
     * Created in initChart. The result handlers use it with !!, so initChart must run before any
     * chart result arrives.
     */
    var lineChart: LineChart? = null
    var barChart: BarChart? = null
    var mChartBottomView: View? = null
    var mBarBottomView: View? = null
    /**
     * Year sent with self-discharge requests, always as a four-digit "yyyy" string. initView
     * overwrites this default with the current year.
     */
    var mSelectYear = "2024"
    /**
     * Copied from each info result for non-zero indexes. Only "1" shows the headline card and the
     * bar chart, and a null value counts as "0".
     */
    var mRegulatoryInfo = "1"

    /**
     * Index of the battery chosen in the title menu. 0 is the first list entry and is also the
     * value used before any choice is made.
     */
    var mCode = 0

    /**
     * Falls back to 0 when the launching intent carries no "deviceId" extra.
     */
    val mDeviceId by lazy { intent.getLongExtra("deviceId", 0) }

    val mTagAdapter: BatteryTagAdapter by lazy { BatteryTagAdapter() }
    val mRunDataAdapter: BatteryRunDataAdapter by lazy { BatteryRunDataAdapter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_info
    }

    override fun initView() {

        // Replaces the hard-coded default so the first self-discharge request and the label use
        // the current year.
        mSelectYear = Calendar.getInstance().get(Calendar.YEAR).toString()

        tvYear?.text = mSelectYear

        rvRunData?.adapter = mRunDataAdapter
        rvRunData?.layoutManager = LinearLayoutManager(this)

        // The power chart, serial row and run data start hidden. Later results or menu choices
        // show them only when they apply.
        llPowerChartContainer?.visibility = View.GONE

        clBatterySn?.visibility = View.GONE
        llRunData?.visibility = View.GONE

        rvTag?.adapter = mTagAdapter
        // Key figures are laid out two per row.
        rvTag?.layoutManager = GridLayoutManager(this, 2)
        initChart()
        initListener()
    }

    /**
     * Builds both charts in code, each followed by a legend row inflated from
     * layout_chart_bottom_note, and styles them through ChartHelper. Both charts start hidden so
     * their empty-state images show until data arrives.
     */
    fun initChart() {


        lineChart = LineChart(context)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // LayoutParams margins are in pixels, so this is 20 px on each side, not dp.
        layoutParams.marginStart = 20
        layoutParams.marginEnd = 20
        lineChart?.layoutParams = layoutParams
        // MATCH_PARENT height plus a minimum of dp_140 keeps the chart visible even if the
        // container wraps its content.
        lineChart?.minimumHeight = context?.resources?.getDimension(R.dimen.dp_140)!!.toInt()
        llChartContainer?.addView(lineChart)
        ChartHelper.loadLineChart(
            mContext, lineChart!!, "SOC", "%"
        )
        mChartBottomView =
            ViewUtils.layoutId2View(R.layout.layout_chart_bottom_note)
        mChartBottomView?.findViewById<View>(R.id.v_chart_icon)
            ?.setBackgroundResource(R.drawable.icon_chart_note_green_round)
        mChartBottomView?.findViewById<AppCompatTextView>(R.id.tv_chart_note)
            ?.setText(getString(R.string.SOC))
        llChartContainer?.addView(mChartBottomView)


        barChart = BarChart(context)
        val barParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        barChart?.layoutParams = barParams
        barChart?.minimumHeight = context?.resources?.getDimension(R.dimen.dp_140)!!.toInt()

        llBarChartContainer?.addView(barChart)
        ChartHelper.loadBarChart(
            mContext, barChart!!, getString(R.string.自放电率), "%"
        )
        mBarBottomView = ViewUtils.layoutId2View(R.layout.layout_chart_bottom_note)
        mBarBottomView?.findViewById<View>(R.id.v_chart_icon)
            ?.setBackgroundResource(R.drawable.icon_chart_note_green_round)
        mBarBottomView?.findViewById<AppCompatTextView>(R.id.tv_chart_note)
            ?.setText(getString(R.string.自放电率))
        llBarChartContainer?.addView(mBarBottomView)

        // Hidden at start so that ivChartEmpty and ivBarEmpty show until a result with axis data
        // arrives.
        hideLineChart(true)
        hideBarChart(true)

    }

    /**
     * Filled by the ACTION_GET_BATTERY_LIST result. mBatteryStringList holds the names in the same
     * order, so a menu position maps straight to an entry here.
     */
    var mBatteryList: ArrayList<BatteryInfoListBean> = ArrayList()
    var mBatteryStringList: ArrayList<String> = ArrayList()

    /**
     * Wires the title bar, the zoom icon and the three year controls. Every year change updates
     * tvYear and then reloads the self-discharge data for the current mDeviceId and mCode.
     */
    private fun initListener() {
        tbTitle?.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: View?) {
                finish()
            }

            override fun onTitleClick(titleBar: View?) {
                showDrawDownDialog(mBatteryStringList)
            }

            override fun onRightClick(titleBar: View?) {

            }
        })

        // Opens the full chart screen for the same device and battery index. Clicks are debounced
        // so a double tap does not start it twice.
        ClickUtil.applySingleDebouncing(ivZoom) {
            startActivity(
                Intent(
                    this,
                    BatteryFullInfoActivity::class.java
                ).putExtra("deviceId", mDeviceId).putExtra("code", mCode)
            )
        }

        // The date dialog opens on January 1 of the current selection, with day and month hidden,
        // so only the year can be picked.
        ClickUtil.applySingleDebouncing(tvYear, listener = {
            DateDialog.Builder(context)
                .setGravity(Gravity.BOTTOM)
                .setWidth(ScreenUtils.getScreenWidth())
                .setTitle(getString(R.string.弹窗_选择日期))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setDate("$mSelectYear-01-01")
                .setIgnoreDay()
                .setIgnoreMonth()
                .setListener(object : DateDialog.OnListener {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        year: Int,
                        month: Int,
                        day: Int
                    ) {
                        // The year is sent back through a "yyyy" parse and format so it keeps the
                        // same four-digit form as the arrow buttons, e.g. 2023 becomes "2023".
                        mSelectYear = SimpleDateFormat("yyyy", Locale.getDefault()).format(
                            SimpleDateFormat("yyyy", Locale.getDefault()).parse("$year")
                        )
                        tvYear?.text = mSelectYear
                        mCurrentVM.getSelfDischargeRate(
                            this@BatteryInfoActivity,
                            this@BatteryInfoActivity,
                            mDeviceId,
                            mCode.toString(),
                            mSelectYear
                        )

                    }

                    override fun onCancel(dialog: BaseDialog?) {
                    }
                })
                .show()
        })

        // Steps back one year. The string check stops it at "2000", so pressing from "2000" only
        // shows a toast and sends no request.
        ClickUtil.applySingleDebouncing(ivLeft, listener = {
            if (mSelectYear == "2000") {
                ToastUtils.showShort(this.getString(R.string.提示_不能早于2000年))
                return@applySingleDebouncing
            }
            // 获取日历实例
            val calendar = Calendar.getInstance()
            // 将日历设置为传入的日期
            calendar.time = SimpleDateFormat(
                "yyyy",
                Locale.getDefault()
            ).parse(mSelectYear)

            // 将年份减一
            calendar.add(Calendar.YEAR, -1)

            // 获取年份并格式化为yyyy
            mSelectYear =
                SimpleDateFormat("yyyy", Locale.getDefault()).format(calendar.time)
            tvYear?.text = mSelectYear
            mCurrentVM.getSelfDischargeRate(
                this@BatteryInfoActivity,
                this@BatteryInfoActivity,
                mDeviceId,
                mCode.toString(),
                mSelectYear
            )

        })

        // Steps forward one year. The year is checked only after adding one, and the limit is one
        // past the current year: if the current year is Y, the arrow can reach Y+1, but from Y+1
        // it shows a toast and stays.
        ClickUtil.applySingleDebouncing(ivRight, listener = {
            // 获取日历实例
            val calendar = Calendar.getInstance()
            // 将日历设置为传入的日期
            calendar.time = SimpleDateFormat(
                "yyyy",
                Locale.getDefault()
            ).parse(mSelectYear)

            // 将年份加一
            calendar.add(Calendar.YEAR, 1)


            if (calendar[Calendar.YEAR] > Calendar.getInstance()[Calendar.YEAR] + 1) {
                ToastUtils.showShort(this.getString(R.string.提示_时间不能晚于当前时间))
                return@applySingleDebouncing
            }

            // 获取年份并格式化为yyyy
            mSelectYear =
                SimpleDateFormat("yyyy", Locale.getDefault()).format(calendar.time)
            tvYear?.text = mSelectYear
            mCurrentVM.getSelfDischargeRate(
                this@BatteryInfoActivity,
                this@BatteryInfoActivity,
                mDeviceId,
                mCode.toString(),
                mSelectYear
            )
        })

    }

    /**
     * Both requests go out before the observer is registered. Their results come back through
     * mCurrentVM.action and are handled in initObserver.
     */
    override fun initData() {
        mCurrentVM.getBatteryList(this,this,mDeviceId)
        mCurrentVM.getBatteryInfo(
            lifecycleOwner,
            this@BatteryInfoActivity,
            mDeviceId,
            mCode.toString()
        )
        initObserver()
    }

    /**
     * Routes every view-model action by its string name. The info result fills the cards, figures,
     * run data and SOC chart; the self-discharge result fills the bar chart; the list result fills
     * the menu names; the rest drive toasts and the loading dialog.
     */
    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver<BatteryAction> {
            when (it.action) {
                "ACTION_GET_BATTERY_INFO_SUCCESS" -> {
                    // A safe cast, so an unexpected payload becomes null and every field below
                    // falls back to its default.
                    val batteryInfo = (it.msg as? BatteryInfoBean)

                    if(mCode == 0){
                        // For index 0, the sign of the power value picks one of three subtitle
                        // strings: below zero, above zero, or exactly zero. Missing power counts
                        // as "0".
                        val value = batteryInfo?.keyData?.batteryPower?.value ?: "0"
                        if(NumberUtil.parseDouble(value) < 0){
                            tvChargingSubTitle?.text = getString(R.string.电池信息_电池概览_正在充电)
                        }else if(NumberUtil.parseDouble(value) > 0){
                            tvChargingSubTitle?.text = getString(R.string.电池信息_电池概览_正在放电)
                        }else{
                            tvChargingSubTitle?.text = getString(R.string.电池信息_电池概览_静止)
                        }
                        // Only the minus sign is stripped for display, e.g. "-350" shows "350"
                        // with the charging subtitle.
                        val replace = value.replace("-","")
                        tvChargingTitle?.text = replace
                        tvChargingUnit?.text = batteryInfo?.keyData?.batteryPower?.unit ?: "W"
                        tvSocSubTitle?.text = "SOC"
                        tvSocTitle?.text = batteryInfo?.keyData?.soc?.value?: "0"
                        tvSocUnit?.text = "%"
                    }else{
                        // For other indexes, regulatoryInfo decides whether to fetch the
                        // self-discharge data and show both the headline card and the power chart
                        // section.
                        mRegulatoryInfo = batteryInfo?.regulatoryInfo?:"0"
                        if(mRegulatoryInfo == "1"){
                            clCharging?.visibility = View.VISIBLE
                            mCurrentVM.getSelfDischargeRate(
                                this@BatteryInfoActivity,
                                this@BatteryInfoActivity,
                                mDeviceId,
                                mCode.toString(),
                                mSelectYear
                            )
                            llPowerChartContainer?.visibility = View.VISIBLE
                        }else{
                            clCharging?.visibility = View.GONE
                            llPowerChartContainer?.visibility = View.GONE
                        }
                        tvSocSubTitle?.text = "SOC"
                        tvSocTitle?.text = batteryInfo?.keyData?.soc?.value?: "0"
                        tvSocUnit?.text = "%"
                        tvChargingSubTitle?.text = "SOH"
                        // SOH picks the card's text and background. A value of 70 or more gets one
                        // drawable, 0 up to 70 gets a second, and a negative value or a missing
                        // one shows "-" with a third. The text is the Float form, e.g. "85" shows
                        // "85.0".
                        val sohValue = batteryInfo?.keyData?.soh?.value ?: "0.0"
                        val sohFloatValue = NumberUtil.parseFloat(sohValue)
                        if(batteryInfo?.keyData?.soh?.value != null){
                            if (sohFloatValue >= 70) {
                                tvChargingTitle?.text =sohFloatValue.toString()
                                tvChargingUnit?.text = "%"
                                clCharging?.background = resources.getDrawable(R.drawable.icon_sbq_socjiankang)
                            } else if (sohFloatValue >= 0 && sohFloatValue < 70) {
                                tvChargingTitle?.text = sohFloatValue.toString()
                                tvChargingUnit?.text = "%"
                                clCharging?.background = resources.getDrawable(R.drawable.icon_sbq_socyiban)
                            }else {
                                tvChargingTitle?.text = "-"
                                tvChargingUnit?.text = " "
                                clCharging?.background = resources.getDrawable(R.drawable.icon_sbq_soczihui)
                            }
                        }else{
                            tvChargingTitle?.text = "-"
                            tvChargingUnit?.text = ""
                            clCharging?.background = resources.getDrawable(R.drawable.icon_sbq_soczihui)
                        }
                        tvChargingUnit?.text = ""
                    }






                    // Builds the key-figure grid in a fixed order, 0 to 7, using the item
                    // templates from getBatteryInfoTagNeeded. Missing entries are skipped, so
                    // later figures move up a cell.
                    val list = ArrayList<DeviceDetailBean.DeviceEnterSettingBean>()
                    //今日充电
                    batteryInfo?.keyData?.todayCharge?.let { todayChargeKeyData->
                        val item = mCurrentVM.getBatteryInfoTagNeeded(this, 0)
                        item.value = todayChargeKeyData.value?: "0"
                        item.unit = todayChargeKeyData.unit?: "kWh"
                        list.add(item)
                    }
                    //今日放电
                    batteryInfo?.keyData?.todayDischarge?.let { todayDischargeKeyData->
                        val item = mCurrentVM.getBatteryInfoTagNeeded(this, 1)
                        item.value = todayDischargeKeyData.value?: "0"
                        item.unit = todayDischargeKeyData.unit?: "kWh"
                        list.add(item)
                    }
                    //累计充电
                    batteryInfo?.keyData?.totalCharge?.let { todayChargeKeyData->
                        val item = mCurrentVM.getBatteryInfoTagNeeded(this, 2)
                        item.value = todayChargeKeyData.value?: "0"
                        item.unit = todayChargeKeyData.unit?: "kWh"
                        list.add(item)
                    }
                    //累计放电
                    batteryInfo?.keyData?.totalDischarge?.let { totalDischargeKeyData->
                        val item = mCurrentVM.getBatteryInfoTagNeeded(this, 3)
                        item.value = totalDischargeKeyData.value?: "0"
                        item.unit = totalDischargeKeyData.unit?: "kWh"
                        list.add(item)
                    }
                    //标称容量
                    batteryInfo?.keyData?.capacityTotal?.let { capacityTotalKeyData->
                        val item = mCurrentVM.getBatteryInfoTagNeeded(this, 4)
                        item.value = capacityTotalKeyData.value?: "0"
                        item.unit = batteryInfo.keyData?.capacityTotal?.unit?: "kWh"
                        list.add(item)
                    }
                    //自放电率
                    batteryInfo?.keyData?.selfDischargeRate?.let { selfDischargeRateKeyData ->
                        val item = mCurrentVM.getBatteryInfoTagNeeded(this, 5)
                        item.value = selfDischargeRateKeyData.value?: "0"
                        item.unit = batteryInfo.keyData?.selfDischargeRate?.unit?: "%"
                        list.add(item)
                    }
                    //循环次数
                    batteryInfo?.keyData?.cycleNum?.let { selfDischargeRateKeyData ->
                        val item = mCurrentVM.getBatteryInfoTagNeeded(this, 6)
                        item.value = selfDischargeRateKeyData.value?: "0"
                        item.unit = ""
                        list.add(item)
                    }
                    //深度放电次数
                    batteryInfo?.keyData?.depthDischargeNum?.let { depthDischargeNum ->
                        val item = mCurrentVM.getBatteryInfoTagNeeded(this, 7)
                        item.value = batteryInfo.keyData?.depthDischargeNum?.value?: "0"
                        item.unit = ""
                        list.add(item)
                    }
                    // Replaces all grid items at once, so nothing from an earlier battery stays
                    // behind.
                    mTagAdapter.setNewInstance(list)

                    tvBatterySn?.text = batteryInfo?.batterySN?: ""
                    // Both a null and an empty date give a blank label instead of a bare "label: "
                    // prefix.
                    if(batteryInfo?.fabricationDate == null || batteryInfo.fabricationDate!!.isEmpty()){
                        tvBatteryDate?.text = ""
                    }else{
                        tvBatteryDate?.text = getString(R.string.制造日期) + ": " + (batteryInfo.fabricationDate ?: "-")
                    }

                    // Run data is shown only when the list is non-null and has at least one row.
                    val runData = batteryInfo?.runData
                    if(runData != null){
                        if(runData.size > 0){
                            llRunData?.visibility = View.VISIBLE
                            mRunDataAdapter.setNewInstance(runData)
                        }else{
                            llRunData?.visibility = View.GONE
                        }
                    }else{
                        llRunData?.visibility = View.GONE
                    }

                    // The line chart is drawn only when both axes are present and non-empty.
                    // Otherwise the empty-state image takes its place.
                    val xAxis = batteryInfo?.socPoint?.xAxisData
                    val yAxis = batteryInfo?.socPoint?.yAxisData

                    if(xAxis == null || yAxis == null || xAxis.isEmpty() || yAxis.isEmpty()){
                        hideLineChart(true)
                    }else{
                        hideLineChart(false)
                        batteryInfo?.socPoint?.let { data ->
                            ChartHelper.setLineData(
                                mContext, lineChart!!, changeChartList(data), "", true, true
                            )
                        }
                    }


                }

                "ACTION_GET_SELF_DISCHARGE_RATE_SUCCESS" -> {
                    // The same two-axis rule as the SOC chart decides between the bar chart and
                    // ivBarEmpty.
                    val selfDischargeRate = (it.msg as? SelfDischargeRateBean)
                    val xAxis = selfDischargeRate?.data?.xAxisData
                    val yAxis = selfDischargeRate?.data?.yAxisData

                    if(xAxis == null || yAxis == null || xAxis.isEmpty() || yAxis.isEmpty()){
                        hideBarChart(true)
                    }else{
                        hideBarChart(false)
                        // Here selfDischargeRate cannot be null, because xAxis was read through it
                        // and was not null.
                        val list = powerRateChartList(selfDischargeRate!!)
                        ChartHelper.setBarData(mContext, barChart!!, list, "", true, true)
                    }

                }

                "ACTION_GET_SELF_DISCHARGE_RATE_FAIL" -> {
                    // Draws an empty data set without changing visibility, so whatever the bar
                    // area showed before stays on screen, only without bars.
                    val list = ArrayList<ChartDataBean>()
                    ChartHelper.setBarData(mContext, barChart!!, list, "", true, true) // 清空柱状图数据
                }
                "ACTION_GET_BATTERY_INFO_FAIL" -> {
                    // A failed info request hides only the SOC chart. The cards and grid keep
                    // their last values.
                    hideLineChart(true)
                }
                "ACTION_GET_BATTERY_LIST" -> {
                    // Names are added in list order, and each one must be non-null because of !!.
                    // The title starts on the first battery, which matches the default mCode of 0.
                    mBatteryList = it.msg as ArrayList<BatteryInfoListBean>
                    for(item in mBatteryList){
                        mBatteryStringList.add(item.name!!)
                    }
                    if(mBatteryList.size > 0){
                        tbTitle?.setTitle(mBatteryList[0].name)
                    }

                }
                "showToast" -> toast(it.msg as String)
                "startWaiting" -> showDialog()
                "stopWaiting" -> hideDialog()
            }

        })
    }

    /**
     * Opens the battery picker. With an empty list, for example before the list result arrives, it
     * returns without showing anything.
     */
    fun showDrawDownDialog(itemList: ArrayList<String>) {
        if(itemList.size == 0){
            return
        }

        MenuDialog.Builder(this)
            .setList(itemList)
            .setAutoDismiss(true)
            .setWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(15f))
            .setListener(object : MenuDialog.OnListener<String> {
                // Clears the headline texts first so the old battery's values are not shown while
                // the new info loads. The picked position becomes mCode.
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    tvChargingTitle?.text = ""
                    tvChargingUnit?.text = ""
                    tvChargingSubTitle?.text = ""
                    tbTitle?.setTitle(data)
                    mCode = position;
                    // Index 0 restores the power layout: the card is visible, the serial row and
                    // bar section are hidden, and the default backgrounds are set. For other
                    // indexes, the card and bar section are later set by regulatoryInfo in the
                    // info result.
                    if(mCode == 0){
                        clCharging?.visibility = View.VISIBLE
                        clBatterySn?.visibility = View.GONE
                        llPowerChartContainer?.visibility = View.GONE
                        clBatterySoc?.background = resources.getDrawable(R.drawable.icon_sbq_soc)
                        clCharging?.background = resources.getDrawable(R.drawable.icon_sbq_zzcd)


                    }else{
                        clBatterySn?.visibility = View.VISIBLE

                    }

                    // Reloads the info for the new index. The observer then refreshes every
                    // section from the result.
                    mCurrentVM.getBatteryInfo(
                        this@BatteryInfoActivity,
                        this@BatteryInfoActivity,
                        mDeviceId,
                        mCode.toString()
                    )
                }
            }).show()
    }

    /**
     * 格式化数据
     */
    fun changeChartList(socPoint: BatteryInfoBean.SocPointBean): ArrayList<ChartDataBean> {
        // Pairs values with times by index. One bean is built per x entry, then each y value is
        // set on the bean at its index, e.g. x [a,b,c] and y [1,2] give a=1 and b=2, while c keeps
        // ChartDataBean's starting value. yAxisData must not have more entries than xAxisData.
        val chartDataBeanList = ArrayList<ChartDataBean>()
        socPoint.xAxisData?.forEach {
            val chartDataBean = ChartDataBean()
            chartDataBean.setTime(it)
            chartDataBeanList.add(chartDataBean)
        }
        socPoint.yAxisData?.forEachIndexed { index, value ->
            chartDataBeanList[index].setValue(value)
        }
        return chartDataBeanList
    }

    /**
     * The same index pairing as changeChartList, applied to the self-discharge data.
     */
    fun powerRateChartList(yearData: SelfDischargeRateBean): ArrayList<ChartDataBean> {
        val chartDataBeanList = ArrayList<ChartDataBean>()
        yearData.data?.xAxisData?.forEach {
            val chartDataBean = ChartDataBean()
            chartDataBean.setTime(it)
            chartDataBeanList.add(chartDataBean)
        }
        yearData.data?.yAxisData?.forEachIndexed { index, value ->
            chartDataBeanList[index].setValue(value)
        }
        return chartDataBeanList
    }

    /**
     * Switches the bar chart and its legend together against the empty-state image, so exactly one
     * of the two areas shows.
     */
    fun hideBarChart(hide: Boolean) {
        if (hide) {
            barChart?.visibility = View.GONE
            mBarBottomView?.visibility = View.GONE
            ivBarEmpty?.visibility = View.VISIBLE
        } else {
            barChart?.visibility = View.VISIBLE
            mBarBottomView?.visibility = View.VISIBLE
            ivBarEmpty?.visibility = View.GONE
        }
    }

    /**
     * Switches the SOC line chart and its legend together against ivChartEmpty.
     */
    fun hideLineChart(hide: Boolean) {
        if (hide) {
            lineChart?.visibility = View.GONE
            mChartBottomView?.visibility = View.GONE
            ivChartEmpty?.visibility = View.VISIBLE
        } else {
            lineChart?.visibility = View.VISIBLE
            mChartBottomView?.visibility = View.VISIBLE
            ivChartEmpty?.visibility = View.GONE
        }
    }
}
