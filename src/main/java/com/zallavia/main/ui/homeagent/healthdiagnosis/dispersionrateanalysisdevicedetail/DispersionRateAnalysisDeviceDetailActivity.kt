/*
 * Shows one device's dispersion-rate analysis for a single date. It reads the device and date
 * extras from the launching intent, asks the view model for the result, and draws the per-time
 * discrete rates as a line chart with a detail list below it. initView binds the list adapter and
 * sets up the chart. initData checks the extras, sends the request and starts observing view-model
 * actions. The success action fills mDeviceData and mTimeList, and the time picker on llTime reads
 * both. selectTimePosition is shared by the picker and the success handler, so a reload shows
 * values for the slot the user last picked.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisdevicedetail

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.LineChart
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MenuDialog
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisblocksetting.DispersionRateAnalysisBlockSettingActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisdevicedetail.adapter.PvDetailAdapter
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.bean.DispersionAnalysisResult
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.model.DispersionRateAnalysisResultVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.widget.ChartMarkerWithXYDataView
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.util.ClickUtil

/**
 *  离散率分析 - 设备详情
 * */
class DispersionRateAnalysisDeviceDetailActivity: AppVmActivity<DispersionRateAnalysisResultVm>() {
    /**
     * Views are looked up lazily and are nullable, so every use goes through a safe call and a
     * missing view is skipped silently.
     */
    val vEmpty: View? by lazy { findViewById(R.id.vEmpty) }
    val chart: LineChart? by lazy { findViewById(R.id.chart) }
    val tvUnit: TextView? by lazy { findViewById(R.id.tvUnit) }
    val tvTime: TextView? by lazy { findViewById(R.id.tvTime) }
    val llTime: LinearLayout? by lazy { findViewById(R.id.llTime) }
    val ivTime: ImageView? by lazy { findViewById(R.id.ivTime) }
    val tvCurrent: TextView? by lazy { findViewById(R.id.tvCurrent) }
    val tvAvgCurrentTitle: TextView? by lazy { findViewById(R.id.tvAvgCurrentTitle) }
    val tvAvgCurrent: TextView? by lazy { findViewById(R.id.tvAvgCurrent) }
    val tvCurrentTitle: TextView? by lazy { findViewById(R.id.tvCurrentTitle) }
    val tvDeviationTitle: TextView? by lazy { findViewById(R.id.tvDeviationTitle) }
    val rvPvData: RecyclerView? by lazy { findViewById(R.id.rvPvData) }
    val adapter by lazy { PvDetailAdapter() }
    /**
     * Intent extras are read once, on first access, and are null when the caller did not supply
     * them.
     */
    val deviceId by lazy { intent.getStringExtra("deviceId") }
    val deviceSn by lazy { intent.getStringExtra("deviceSn") }
    val date by lazy { intent.getStringExtra("date") }
    val taskItem by lazy { intent.getStringExtra("taskItem") }
    val stationInfo: StationInfo? by lazy { intent.getSerializableExtra("station") as? StationInfo }
    val pvConfigSign by lazy { intent.getStringExtra("pvConfigSign") }

    /**
     * Time label shown in tvTime. It falls back to "00:00" when the result has no detail rows.
     */
    var timeLocal = "00:00"
    /**
     * Stays null until a successful load. Its entries are the x-axis labels of the chart and the
     * options in the time picker, in the same order as mDeviceData.detail.
     */
    var mTimeList: ArrayList<String>? = null
    var mDeviceData: DispersionAnalysisResult.DeviceAnalysisSituation? = null
    //选择的是第几条
    var selectTimePosition = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_agent_dispersionrate_analysis_device_detail
    }

    override fun initView() {
        // Title labels add the unit to the localized text, for example "(A)" for the current
        // columns and "%" for the chart unit.
        tvAvgCurrentTitle?.text = "${getString(R.string.健康诊断_平均电流)}(A)"
        tvCurrentTitle?.text = "${getString(R.string.健康诊断_电流)}(A)"
        tvDeviationTitle?.text = "${getString(R.string.健康诊断_偏差)}(A)"
        tvUnit?.text = "${getString(R.string.图表_单位)}：%"

        rvPvData?.adapter = adapter

        // Hidden at start. It becomes visible only after a load returns no time points.
        vEmpty?.visibility = View.GONE

        initListener()
        initLineChart()
    }


    private fun initListener() {
        ClickUtil.applySingleDebouncing(llTime) {
            // The picker opens only after a successful load with at least one time, so the index
            // it returns refers to mDeviceData.detail.
            if (!mTimeList.isNullOrEmpty() && mDeviceData != null) {
                showTimeDialog(mTimeList!!)
            }
        }
    }


    /**
     * Opens block settings with the device, date, serial and task item extras. The station and
     * pvConfigSign extras are not passed on.
     */
    override fun onRightClick(view: View) {
        super.onRightClick(view)
        val intent =
            Intent(mContext, DispersionRateAnalysisBlockSettingActivity::class.java).apply {
                putExtra("deviceId", deviceId)
                putExtra("date", date)
                putExtra("deviceSn", deviceSn)
                putExtra("taskItem", taskItem)
            }
        startActivity(intent)
    }

    /**
     * 时间选择框
     */
    private fun showTimeDialog(timeList: List<String>) {
        MenuDialog.Builder(this)
            .setList(ArrayList(timeList))
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    // The picked position is stored so the row stays selected after the next
                    // success action.
                    timeLocal = data
                    tvTime?.text = timeLocal
                    selectTimePosition = position
                    mDeviceData?.detail?.let {
                        // When the picked row is within the detail list, tvCurrent shows its
                        // average current and tvAvgCurrent shows its discrete rate as a
                        // percentage.
                        if(position < it.size){
                            tvCurrent?.text = "" + (it[position].averageCurrent)
                            // The discrete rate is a fraction, so it is multiplied by 100 and
                            // formatted to two decimals. For example, 0.0512 becomes 5.12 before
                            // the "%" is added.
                            val avgCurrent = NumberUtil.parseDoubleScale("${(it[position].discreteRate?:0.0)*100}", 2)
                            tvAvgCurrent?.text = "${avgCurrent}%"
                        }else{
                            tvAvgCurrent?.text = ""
                            tvCurrent?.text = ""
                        }
                        // Shows the row's inner details in the list, or an empty list when the row
                        // has none.
                        it[position].detail?.let { innerList ->
                            adapter.setNewInstance(innerList as ArrayList<DispersionAnalysisResult.DeviceAnalysisSituation.InnerDetail>)
                        }?:adapter.setNewInstance(arrayListOf())
                    }
                }
                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .show()
    }

    private fun initLineChart() {
        // Chart setup runs only when the chart view exists in the layout.
        chart?.let {
            ChartHelper.loadLineChartDispersion(mContext, it, getString(R.string.健康诊断_离散率))

            // The marker shows x/y values when a chart point is touched. It is built with the
            // chart's own context.
            val mv = ChartMarkerWithXYDataView(
                it.context, it.context.resources.getString(R.string.电站_发电功率),
                R.drawable.circle_gradient_green
            )
            mv.setChartView(it) // For bounds control
            it.marker = mv // Set the marker to the chart
        }

    }

    override fun initData() {
        //返回上一层
        if (date.isNullOrEmpty() || deviceId.isNullOrEmpty()) {
            finish()
            return
        }

        // The empty-string fallbacks only satisfy the non-null parameters, because the check above
        // already ensures deviceId and date are set.
        mCurrentVM.getDeviceAnalysisResult(getContext(),lifecycleOwner, deviceId = deviceId?:"",
            date = date?: "", pvConfigSign = pvConfigSign?:"")
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver<HomeAgentAction> { action ->
            when (action.action) {
                "showToast" -> {
                    toast(action.msg as String)
                }

                "startWaiting" -> {
                    val msg = action.msg
                    val str = if (msg is String) msg else null
                    // Both wait actions post with the same 100 ms delay, so a stop that arrives
                    // after a start also runs after the delayed show. The isShowDialog check
                    // prevents a second dialog from opening.
                    postDelayed({
                        if (!isShowDialog) {
                            showDialog(str)
                        }
                    }, 100)
                }

                "stopWaiting" -> {
                    postDelayed({
                        hideDialog()
                    }, 100)
                }
                "ACTION_GET_DEVICE_ANALYSIS_SUCCESS" -> {
                    // A payload of another type becomes null. The handler then shows empty values
                    // and the empty view.
                    val data = action.msg as? DispersionAnalysisResult.DeviceAnalysisSituation
                    mDeviceData = data
                    timeLocal = mDeviceData?.detail?.getOrNull(0)?.time ?: "00:00"
                    tvTime?.text = timeLocal
                    val detailList = mDeviceData?.detail
                    // Values come from the previously selected position, which is 0 on the first
                    // load. Current and average are cleared when the new list is shorter than that
                    // position.
                    if(detailList != null && detailList.size > selectTimePosition){
                        tvCurrent?.text = detailList[selectTimePosition].averageCurrent.toString()
                        val avgCurrent = NumberUtil.parseDoubleScale("${(detailList[selectTimePosition].discreteRate?:0.0)*100}", 2)
                        tvAvgCurrent?.text = "${avgCurrent}%"
                        detailList[selectTimePosition].detail?.let { innerList ->
                            adapter.setNewInstance(innerList as ArrayList<DispersionAnalysisResult.DeviceAnalysisSituation.InnerDetail>)
                        }?:adapter.setNewInstance(arrayListOf())
                    }else{
                        tvAvgCurrent?.text = ""
                        tvCurrent?.text = ""
                    }

                    // Time labels for the x axis and the picker. The result is null when the
                    // detail list is null.
                    mTimeList = mDeviceData?.detail?.map { it.time }?.toMutableList() as ArrayList<String>?
                    val lineDataList = mDeviceData?.detail?.map {
                        // Y values use the same percentage-with-two-decimals conversion as the
                        // text fields, one per time label.
                        NumberUtil.parseDoubleScale("${(it.discreteRate?:0.0)*100}", 2)
                    }?.toMutableList() as ArrayList<String>?

                    if (mTimeList.isNullOrEmpty() || lineDataList == null) {
                        vEmpty?.visibility = View.VISIBLE
                    } else {
                        // The view model draws the series, pairing time labels with percentage
                        // values by index.
                        mCurrentVM.setLineData(
                            mContext, chart!!, mTimeList!!, lineDataList,
                            yDataName = getString(R.string.健康诊断_离散率) + ":",
                            showBg = true, showCircle = false
                        )

                        // Hides the empty view in case an earlier load had shown it.
                        vEmpty?.visibility = View.GONE
                    }

                }
            }
        })
    }

}
