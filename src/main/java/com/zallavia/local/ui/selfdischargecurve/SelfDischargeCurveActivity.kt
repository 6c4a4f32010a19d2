/*
 * Shows a yearly self-discharge-rate curve for one battery group as a line chart and a list,
 * driven by SelfDischargeCurveVm. initData sets up the chart, observes the view model's action,
 * battery-count and record LiveData, then starts loading. When battery counts arrive, the first
 * group is selected and its records are requested. The records stay cached in the view model, and
 * changing the year with the chevrons or the date dialog only re-filters that cache through
 * dealBatteryData. Picking another group from the title menu triggers a new request. The year text
 * in tvDate is the shared state every filter reads, and it is bounded by minYear and maxYear.
 */
package com.zallavia.local.ui.selfdischargecurve

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.github.mikephil.charting.charts.LineChart
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.TipsDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.changewifi.module.SelfDischargeCurveVm
import com.zallavia.local.ui.selfdischargecurve.adapter.SelfDischargeCurveAdapter
import com.zallavia.local.ui.selfdischargecurve.bean.BatteryGroupCountBean
import com.zallavia.local.ui.selfdischargecurve.bean.BattterTimeData
import com.zallavia.local.ui.selfdischargecurve.bean.SelfDischargeCurveBatteryData
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.ui.station.chart.ChartMarkerView
import com.zallavia.main.util.ClickUtil
import java.text.DecimalFormat
import java.util.Calendar
import timber.log.Timber

/**
 * Registered with ARouter under this path constant, so the screen is opened by route rather than
 * by class.
 */
@Route(path = RouteMrg.LOCAL_SELF_DISCHARGE_CURVE)
class SelfDischargeCurveActivity : LocalVmActivity<SelfDischargeCurveVm>() {


    /**
     * Views are resolved lazily on first access, so they must not be read before the layout is
     * set, and every use goes through a safe call because each may be null.
     */
    val ivBack:ImageView? by lazy{findViewById(R.id.iv_back)}
    val vEmpty:View? by lazy{findViewById(R.id.v_empty)}
    val rlTitle:RelativeLayout? by lazy{findViewById(R.id.rl_title)}
    val tvTitle:TextView? by lazy{findViewById(R.id.tv_title)}
    val tvUnit:TextView? by lazy{findViewById(R.id.tv_unit)}
    val tvElectricityType:TextView? by lazy{findViewById(R.id.tv_electricity_type)}
    val ivChevronLeft:ImageView? by lazy{findViewById(R.id.iv_chevron_left)}
    val ivChevronRight:ImageView? by lazy{findViewById(R.id.iv_chevron_right)}
    val ivChartEmpty:ImageView? by lazy{findViewById(R.id.iv_chart_empty)}
    val tvDate:TextView? by lazy{findViewById(R.id.tv_date)}
    val llDate:LinearLayout? by lazy{findViewById(R.id.ll_date)}
    val rvDate:RecyclerView? by lazy{findViewById(R.id.rv_date)}
    val chart:LineChart? by lazy{findViewById(R.id.chart)}


    /**
     * Created in initView and refilled by dealBatteryData with the selected year's filtered
     * entries.
     */
    var adapter: SelfDischargeCurveAdapter? = null

    var mv: ChartMarkerView? = null
    /**
     * The battery group whose records are shown; it is set from the first loaded group or from the
     * title menu, and requestData refuses to run while it is null.
     */
    var selectBatteryGroupCountBean: BatteryGroupCountBean?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_local_self_discharge_curve
    }

    override fun initView() {
        // Light status-bar font, with the title bar pushed down by the status-bar height so it is
        // not drawn under it.
        getStatusBarConfig().statusBarDarkFont(false).init();
        rlTitle?.let { BarUtils.addMarginTopEqualStatusBarHeight(it) };
        ClickUtil.applySingleDebouncing(ivBack) {
            finish()
        }
        ClickUtil.applySingleDebouncing(tvTitle) {
            showBatteryCountDialog()
        }
        ClickUtil.applySingleDebouncing(llDate){
            showDateDialog()
        }
        ClickUtil.applySingleDebouncing(ivChevronLeft) {
            // If the view model has not yet published bounds, both default to 2000. Example: with
            // bounds 2020-2024 and 2023 shown, this steps to 2022, while at 2020 it only shows the
            // range toast and keeps the year.
            val currentYear = tvDate?.text?.toString() ?: TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy"))
            val tempMinYear = mCurrentVM.minYear.value ?: 2000
            val tempMaxYear = mCurrentVM.maxYear.value ?: 2000
            if (NumberUtil.parseInt(currentYear)<= tempMinYear) {
                toast(getString(R.string.时间范围) + "：" + tempMinYear + "-" + tempMaxYear)
                return@applySingleDebouncing
            }
            val newCurrentYear = (NumberUtil.parseInt(currentYear) - 1).toString()
            tvDate?.text = newCurrentYear
            // Only the cached records are re-filtered here; no new request is sent.
            filterData()
        }
        ClickUtil.applySingleDebouncing(ivChevronRight) {
            val currentYear = tvDate?.text?.toString() ?: TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy"))
            val tempMinYear = mCurrentVM.minYear.value ?: 2000
            val tempMaxYear = mCurrentVM.maxYear.value ?: 2000
            // Mirror of the left arrow: at or above the maximum year the range toast is shown and
            // the year is left unchanged.
            if (NumberUtil.parseInt(currentYear)>= tempMaxYear) {
                toast(getString(R.string.时间范围) + "：" + tempMinYear + "-" + tempMaxYear)
                return@applySingleDebouncing
            }
            val newCurrentYear = (NumberUtil.parseInt(currentYear) + 1).toString()
            tvDate?.text = newCurrentYear
            filterData()
        }
        // The unit is copied from the view model once, when the adapter is created.
        adapter = SelfDischargeCurveAdapter(this).apply {
            unit = mCurrentVM.unit
        }
        rvDate?.adapter=adapter
    }

    /**
     * The menu lists only groups with a non-empty name; if there are none, no dialog is shown at
     * all.
     */
    private fun showBatteryCountDialog() {
        val batteryCountBeanList = mCurrentVM.batteryCounts.value
        val list = arrayListOf<String>()
        batteryCountBeanList?.forEach {
            if(!it.batteryName.isNullOrEmpty()){
                list.add(it.batteryName!!)
            }
        }
        if(list.isNullOrEmpty()){
            return
        }
        MenuDialog.Builder(this)
            .setList(list)
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    // The group is matched by name, so if two groups share a name the first one in
                    // the list is chosen.
                    selectBatteryGroupCountBean = batteryCountBeanList?.find { it.batteryName == data }
                    tvTitle?.text = data
                    requestData()
                }
            })
            .show()
    }
     /**
      * Auto-dismiss is turned off, so an out-of-range pick keeps the dialog open and shows the
      * range toast instead of closing.
      */
     private fun showDateDialog() {
        val tempMinYear = mCurrentVM.minYear.value ?: 2000
        val tempMaxYear = mCurrentVM.maxYear.value ?: 2000
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, 1)
        // The dialog opens on the displayed year, parsed with the pattern "yyyy".
        var nowDate: String = tvDate?.text?.toString() ?: TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy"))
        val datePickerDialog =
            DateDialog.Builder(this, tempMinYear, tempMaxYear)
                .setTitle(getString(R.string.弹窗_选择日期))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setDate(
                    TimeUtils.string2Millis(
                        nowDate,
                        "yyyy"
                    )
                )
                .setIgnoreDay()
                .setIgnoreMonth(false)
                .setAutoDismiss(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : DateDialog.OnListener {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        year: Int,
                        month: Int,
                        day: Int
                    ) {
                        // The bounds are read again at selection time, so they reflect the view
                        // model's values when the user confirms rather than when the dialog
                        // opened.
                        val tempMinYear = mCurrentVM.minYear.value ?: 2000
                        val tempMaxYear = mCurrentVM.maxYear.value ?: 2000

                        // Both ends are inclusive: with bounds 2020-2024, picking 2024 is accepted
                        // and picking 2025 is refused.
                        if (year >= tempMinYear && year <= tempMaxYear) {
                            nowDate = "$year"
                            dialog?.dismiss()
                            tvDate?.text = nowDate
                            filterData()
                        } else {
                            toast(getString(R.string.时间范围) + "：" + tempMinYear + "-" + tempMaxYear)
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }

                })
        datePickerDialog.show()
    }
    /**
     * This is the only path to a network request, and it needs a selected group.
     */
    internal fun requestData(){
        if (selectBatteryGroupCountBean==null){
            toast(R.string.请选择电池组)
            return
        }
        mCurrentVM.requestData(selectBatteryGroupCountBean!!)
    }

    private fun showTipDialog(tip: String) {
        TipsDialog.Builder(this)
            .setIcon(TipsDialog.ICON_WARNING)
            .setMessage(tip)
            .show()
    }

    /**
     * initLineBar runs before the observers so a records emission can draw straight away. tvDate
     * is filled before mCurrentVM.initData so dealBatteryData already has a year to filter by.
     */
    override fun initData() {
        initLineBar()
        // View-model actions are dispatched by name and unknown names are ignored. A toast is
        // shown only when the message is a String.
        mCurrentVM.mAction.observe(this) {
            val action = it.action
            when (action) {
                "showToast" -> {
                    if(it.message is String){
                        val message = it.message as String?
                        toast(message ?: "")
                    }
                }

                "showWaitingDialog" -> {
                    showDialog()
                }

                "dismissWaitingDialog" -> {
                    hideDialog()
                }

            }
        }
        // Each emission reselects the first group and resets the year to the current one, which
        // replaces any earlier menu or year choice.
        mCurrentVM.batteryCounts.observe(this) { it ->
            if (!it.isNullOrEmpty()) {
                if(it[0]!=null){
                    selectBatteryGroupCountBean = it[0]
                    tvTitle?.text=it[0].batteryName
                    tvDate?.text=TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy"))
                    requestData()
                }

            }
        }
        // The empty overlay is shown when there are no records or no time entries at all;
        // otherwise the records are filtered for the displayed year.
        mCurrentVM.records.observe(this) {
            if (it == null || it.battterTimes.isNullOrEmpty()){
                vEmpty?.visibility=View.VISIBLE
            }else{
                vEmpty?.visibility=View.GONE
                dealBatteryData(it)
            }
        }
        tvDate?.text=TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy"))
        mCurrentVM.initData()

    }

    /**
     * Does nothing until the first records have arrived.
     */
    private fun filterData() {
        val selfDischargeCurveBatteryData = mCurrentVM.records.value
        if (selfDischargeCurveBatteryData != null) {
            dealBatteryData(selfDischargeCurveBatteryData)
        }
    }

    /**
     * With the second argument true, the label count is forced: 5 entries give 5 labels, and 20
     * entries give 12.
     */
    private fun setLineBarData(data: List<BattterTimeData>) {
        chart?.let {
            ChartHelper.setLineData(mContext,
                it,
                changeChartList(data),
                "")
            val chartView = it
            // Show at most 12 x-axis labels
            if (data.size >= 12) {
                chartView.xAxis.setLabelCount(12, true)
            } else {
                chartView.xAxis.setLabelCount(data.size, true)
            }
        }
    }


    /**
     * Each entry becomes one chart point. The month is zero-padded by the "00" pattern, so 3
     * becomes "03", and the value is the data's toString text.
     */
    private fun changeChartList(data: List<BattterTimeData>): ArrayList<ChartDataBean> {
        val df= DecimalFormat("00")
        val chartDataList = arrayListOf<ChartDataBean>()
        data.forEach {
            ChartDataBean().apply {
                time = df.format(it.month)
                value = it.data.toString()
                note = getString(R.string.自放电率)
                chartDataList.add(this)
            }
        }
        return chartDataList
    }

    /**
     * 处理一个组的数据
     */
    private fun dealBatteryData(batteryChargeTimeData: SelfDischargeCurveBatteryData) {
        // Without a displayed year, both the list and the chart are left untouched.
        if(tvDate?.text.isNullOrEmpty()){
            return
        }
        val currentYear = tvDate?.text?.toString()
        val year=NumberUtil.parseInt(currentYear)
        // A year that parses to zero or less aborts the filtering.
        if(year<=0){
            return
        }
        val currenDateYear= NumberUtil.parseInt(TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy")))
        val currenDateMonth= NumberUtil.parseInt(TimeUtils.getNowString(TimeUtils.getSafeDateFormat("MM")))
        // Only entries whose year equals the displayed year are kept.
        var yearData = batteryChargeTimeData.battterTimes?.filter { it.year == year }
        if(!yearData.isNullOrEmpty()){
            // For the current year only months before the current month are shown
            if(currenDateYear==year){
                // Example: if the current month is 06, months 1 to 5 remain and June onward are
                // dropped.
                yearData=yearData.filter { it.month!! < currenDateMonth }
            }
        }
        Timber.tag("Test").d("电池组号数据:筛选后的数据：" + yearData)
        // The adapter receives the result even when it is null or empty, so the list is cleared
        // too.
        adapter?.setData(yearData?.toMutableList())
        if(yearData.isNullOrEmpty()){
            ivChartEmpty?.visibility=View.VISIBLE
            chart?.visibility=View.GONE
        }else{
            ivChartEmpty?.visibility=View.GONE
            chart?.visibility=View.VISIBLE
        }
        // With no data, the old values and highlight are cleared instead of loading new ones, so a
        // stale curve is not kept in the hidden chart.
        if(yearData.isNullOrEmpty()){
            chart?.apply {
                if(data!=null){
                    highlightValues(null)
                    data?.clearValues()
                    notifyDataSetChanged()
                    invalidate()
                }

            }
        }else{
            setLineBarData(yearData)
        }

    }

    /**
     * Applies the shared line-chart style, limits zoom to three times on each axis, and labels the
     * unit from the view model.
     */
    private fun initLineBar() {
        chart?.let {
            ChartHelper.loadLineChart(mContext, it,getString(R.string.自放电率))
            it.viewPortHandler.setMaximumScaleX(3f)
            it.viewPortHandler.setMaximumScaleY(3f)
            tvUnit?.text=getString(R.string.图表_单位)+":"+mCurrentVM.unit
        }
    }
}
