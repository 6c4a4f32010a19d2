/*
 * Shows the result of an inefficiency analysis as a combined chart and a per-date list, polling
 * the view model until a result or failure arrives. initData asks the view model for the analysis
 * and subscribes to its action stream. An "in progress" action starts a background timer that
 * repeats the request; success, failure, redirect and stopWaiting actions stop it. A non-empty
 * result fills both the chart and the list; an empty result or a failure opens a dialog that leads
 * back to the analysis start screen. The timer fields are shared by startTimer, stopTimer and
 * onDestroy, and the timer runs off the main thread.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis.model.InefficiencyAnalysisVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.GetInefficiencyAnalysisResultBean
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zhy.view.flowlayout.FlowLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

/**
 * Leaving this screen by back or by the title bar also closes InefficiencyAnalysisActivity, so the
 * user does not return to the start screen.
 */
class InefficiencyAnalysisDetailListActivity : AppVmActivity<InefficiencyAnalysisVm>() {

    /**
     * The views are looked up lazily and may be null; initView and dealWithChart still
     * force-unwrap chart, so the layout must contain cc_chart.
     */
    val chart: CombinedChart? by lazy { findViewById(R.id.cc_chart) }
    val rvList: RecyclerView? by lazy { findViewById(R.id.rv_list) }
    val llChartLegend: FlowLayout? by lazy { findViewById(R.id.ll_chart_legend) }
    val tvReanalysis: AppCompatTextView? by lazy { findViewById(R.id.tv_reanalysis) }

    /**
     * Holds the per-date rows; it is refilled only by a successful result with at least one row.
     */
    val mAdapter: InefficiencyAnalysisDetailListAdapter by lazy { InefficiencyAnalysisDetailListAdapter() }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        ActivityUtils.finishActivity(InefficiencyAnalysisActivity::class.java)
        super.onBackPressed()
    }

    override fun onLeftClick(view: View) {
        ActivityUtils.finishActivity(InefficiencyAnalysisActivity::class.java)
        super.onLeftClick(view)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_agent_inefficiency_analysis_detail_list
    }

    override fun initView() {
        // The chart is configured here, before any data arrives, so that dealWithChart only has to
        // supply values.
        ChartHelper.loadCombinedChart(context, chart!!)

        rvList?.adapter = mAdapter
        rvList?.layoutManager = LinearLayoutManager(context)

        // The header labels carry their units, kWh for generation and h for full-load hours,
        // matching the suffixes dealWithChart writes into the chart markers.
        val header = ViewUtils.layoutId2View(R.layout.item_inefficiency_analysis_date_list_header)
        header.findViewById<AppCompatTextView>(R.id.tv_average_generation_note).text = "${getString(R.string.平均发电量)}(kWh)"
        header.findViewById<AppCompatTextView>(R.id.tv_equivalent_hours_note).text = "${getString(R.string.平均满发小时)}(h)"
        mAdapter.addHeaderView(header)

        initListener()
    }

    private fun initListener() {
        mAdapter.addChildClickViewIds(R.id.tv_deviation)
        // Debounced so that a double tap cannot run readErrorResult and open the start screen
        // twice. InefficiencyAnalysisActivity is started only when it is not already in the stack,
        // which avoids a second copy before this screen finishes.
        ClickUtils.applySingleDebouncing(tvReanalysis) {
            mCurrentVM?.readErrorResult(context, this)
            if (!ActivityUtils.isActivityExistsInStack(InefficiencyAnalysisActivity::class.java)) {
                startActivity(InefficiencyAnalysisActivity::class.java)
            }
            finish()
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            item?.let {
                val intent = Intent(context, InefficiencyAnalysisDataDetailActivity::class.java)
                // The row's device breakdown is passed to the detail screen as a JSON string under
                // the key "data".
                intent.putExtra("data", GsonUtils.toJson(it.deviceAnalysisSituation))
                startActivity(intent)
            }
        }
    }

    override fun initData() {
        // The first request is sent before the observer is attached, so the actions this screen
        // handles come from the view model's action value once initObserver subscribes.
        mCurrentVM?.getAnalysis(context, this)
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM?.action?.observe(this, DataObserver<HomeAgentAction> { dataAction ->
            when (dataAction.action) {
                "ACTION_GET_ANALYSIS_ING" -> {
                    // This action may arrive once per polling request; startTimer ignores it while
                    // a task exists, so timers are not stacked.
                    startTimer()
                }
                "ACTION_GET_ANALYSIS_SUCCESS" -> {
                    stopTimer()
                    // A null result is handled the same as an empty one, by the failure dialog
                    // below.
                    val list = (dataAction.msg as GetInefficiencyAnalysisResultBean).dateAnalysisSituation
                    // An empty list ends polling and offers only re-analysis; the dialog cannot be
                    // dismissed by back or by touching outside it.
                    if (list.isNullOrEmpty()){
                        stopTimer()
                        MessageDialog.Builder(this)
                            .setTitle(getString(R.string.公共_温馨提示))
                            .setMessage(getString(R.string.健康诊断_诊断失败))
                            .setCancel(null)
                            .setConfirm(getString(R.string.重新分析))
                            .setCancelable(false)
                            .setListener(object : MessageDialog.OnListener {

                                // Confirm goes back to the start screen, opening it only if it is
                                // not already in the stack.
                                override fun onConfirm(dialog: BaseDialog?) {
                                    mCurrentVM?.readErrorResult(context, this@InefficiencyAnalysisDetailListActivity)
                                    if (!ActivityUtils.isActivityExistsInStack(InefficiencyAnalysisActivity::class.java)) {
                                        startActivity(InefficiencyAnalysisActivity::class.java)
                                    }
                                    finish()
                                }

                                // Cancel reads the error result and closes this screen without
                                // opening the start screen.
                                override fun onCancel(dialog: BaseDialog?) {
                                    super.onCancel(dialog)
                                    mCurrentVM?.readErrorResult(context, this@InefficiencyAnalysisDetailListActivity)
                                    finish()
                                }

                            })
                            .show()
                        // Leaves the observer so that the chart and the list keep their previous
                        // content.
                        return@DataObserver
                    }

                    dealWithChart(list)
                    mAdapter.setNewInstance(list)
                }
                "ACTION_GET_ANALYSIS_FAIL" -> {
                    stopTimer()
                    // A message that is not a String is shown as null.
                    val msg = dataAction.msg as? String
                    MessageDialog.Builder(this)
                        .setTitle(getString(R.string.公共_温馨提示))
                        .setMessage(msg)
                        .setCancel(null)
                        .setConfirm(getString(R.string.重新分析))
                        .setCancelable(false)
                        .setListener(object : MessageDialog.OnListener {

                            override fun onConfirm(dialog: BaseDialog?) {
                                mCurrentVM?.readErrorResult(context, this@InefficiencyAnalysisDetailListActivity)
                                if (!ActivityUtils.isActivityExistsInStack(InefficiencyAnalysisActivity::class.java)) {
                                    startActivity(InefficiencyAnalysisActivity::class.java)
                                }
                                finish()
                            }

                            override fun onCancel(dialog: BaseDialog?) {
                                super.onCancel(dialog)
                                mCurrentVM?.readErrorResult(context, this@InefficiencyAnalysisDetailListActivity)
                                finish()
                            }

                        })
                        .show()
                }
                "ACTION_GET_ANALYSIS_OTHER" -> {
                    stopTimer()
                    // Unlike the dialogs, this path starts InefficiencyAnalysisActivity without
                    // checking whether it is already in the stack.
                    startActivity(InefficiencyAnalysisActivity::class.java)
                    finish()
                }
                "startWaiting" -> {
                    showDialog()
                }
                "stopWaiting" -> {
                    hideDialog()
                    // The dialog is dismissed now and again three seconds later, which also closes
                    // a waiting dialog that is still showing or shown again in that window.
                    lifecycleScope.launch {
                        dialog?.dismiss()
                        delay(3000)
                        dialog?.dismiss()
                    }
                    stopTimer()
                }
                "showToast" -> {
                    ToastUtils.showShort(dataAction.msg as? String)
                }
            }
        })
    }


    /**
     * Builds two bar series and one line series that share x positions: each row's list index is
     * its x value. For example, the third row goes at x = 2 in all three series. Each entry
     * carries a ChartDataBean with its date, formatted value, label and color for the chart's
     * marker.
     */
    private fun dealWithChart(dateAnalysisSituation: ArrayList<GetInefficiencyAnalysisResultBean.DateAnalysisSituation>) {
        val xValues = ArrayList<String>()
        val barChartValues1: ArrayList<BarEntry> = ArrayList()
        val barChartValues2: ArrayList<BarEntry> = ArrayList()
        val barChartValues: ArrayList<ArrayList<BarEntry>> = ArrayList()
        val lineChartValues: ArrayList<Entry> = ArrayList()


        dateAnalysisSituation.forEachIndexed { index, dateAnalysisSituation ->
            val ts = dateAnalysisSituation.date?.split("-")
            // Only dates of the form "yyyy-MM-dd" are shortened to the day number without a
            // leading zero, so a day part of "07" becomes "7". Any other date is used as it is,
            // and a null date becomes an empty label.
            val time = if (ts != null && ts.size == 3) {
                NumberUtil.parseInt(ts[ts.size - 1]).toString()
            } else {
                dateAnalysisSituation.date
            }
            xValues.add(time ?: "")

            // 平均发电量
            val value1 = NumberUtil.parseFloat(index.toString())
            val value2 = NumberUtil.parseFloat(dateAnalysisSituation.averageElectric)
            val bean1 = ChartDataBean()
            bean1.time = dateAnalysisSituation.date ?: ""
            // The marker text is rounded to two decimals, with a missing value treated as "0",
            // while the bar height comes from the unrounded parse.
            bean1.value = NumberUtil.parseDoubleScale(dateAnalysisSituation.averageElectric ?: "0", 2) + "kWh"
            bean1.note = getString(R.string.平均发电量)
            bean1.color = ChartHelper.colorList[0]
            barChartValues1.add(BarEntry(value1, value2, bean1))

            // 平均满发小时
            val value3 = NumberUtil.parseFloat(index.toString())
            val value4 = NumberUtil.parseFloat(dateAnalysisSituation.averageFullLoadHour)
            val bean2 = ChartDataBean()
            bean2.time = dateAnalysisSituation.date ?: ""
            bean2.value = NumberUtil.parseDoubleScale(dateAnalysisSituation.averageFullLoadHour ?: "0", 2) + "h"
            bean2.note = getString(R.string.平均满发小时)
            bean2.color = ChartHelper.colorList[1]
            barChartValues2.add(BarEntry(value3, value4, bean2))

            // 异常设备
            val value5 = NumberUtil.parseFloat(index.toString())
            val value6 = NumberUtil.parseFloat(dateAnalysisSituation.abnormalCount)
            val bean3 = ChartDataBean()
            bean3.time = dateAnalysisSituation.date ?: ""
            // The abnormal count is shown as it is, without rounding or a unit, and a missing
            // count shows as empty.
            bean3.value = dateAnalysisSituation.abnormalCount ?: ""
            bean3.note = getString(R.string.异常设备)
            bean3.color = ChartHelper.colorList[3]
            lineChartValues.add(Entry(value5, value6, bean3))
        }
        // The series order, generation then full-load hours, must match the order of legend labels
        // and colors below.
        barChartValues.add(barChartValues1)
        barChartValues.add(barChartValues2)


        ChartHelper.setCombinedChartData(
                context, chart!!,
                xValues, barChartValues, lineChartValues, false
        )

        val legendText = ArrayList<String>()
        legendText.add(getString(R.string.平均发电量))
        legendText.add(getString(R.string.平均满发小时))
        legendText.add(getString(R.string.异常设备))
        refreshChartLegendStatus(legendText)
    }


    /**
     * Rebuilds the legend from scratch on each call, so repeated results do not add duplicate
     * entries.
     */
    private fun refreshChartLegendStatus(legendText: ArrayList<String>) {
        llChartLegend?.removeAllViews()
        legendText.forEachIndexed { index, item ->
            val view = ViewUtils.layoutId2View(R.layout.layout_chart_foot)!!

            val tvChartNote: AppCompatTextView = view.findViewById(R.id.tv_chart_note)
            val vMark: View? = view.findViewById(R.id.v_mark_view)

            tvChartNote.text = item


            vMark?.let {
                // The third entry, abnormal devices, is the line series and gets a solid yellow
                // mark; the bar entries take gradient drawables by index, wrapping around if there
                // are more entries than gradients.
                if (index == 2) {
                    it.setBackgroundResource(R.drawable.round_yellow_f09)
                } else {

                    it.setBackgroundResource(
                        ChartHelper.gradientColorList[index % ChartHelper.gradientColorList.size]
                    )
                }
            }

            llChartLegend?.addView(view)
        }

        // Setting the same layout params again makes the view request a new layout after its
        // children change.
        llChartLegend?.layoutParams = llChartLegend?.layoutParams
    }

    var mTimer : Timer? = null
    var mTimerTask : TimerTask? = null
    /**
     * Ticks left before polling stops by itself. Starting at Int.MAX_VALUE with one tick every 2
     * seconds means polling in practice ends only through stopTimer or onDestroy.
     */
    var mCurrentTime : Int = Int.MAX_VALUE
    private fun startTimer() {
        // Only one polling task may exist at a time; a new one can start only after stopTimer or
        // the countdown clears mTimerTask.
        if(mTimerTask != null)return
        mCurrentTime = Int.MAX_VALUE
        mTimer = Timer()
        showDialog()
        mTimerTask = object : TimerTask(){
            override fun run() {
                // run executes on the Timer thread, so the view model call and the dialog calls
                // are posted to the main thread.
                if(mCurrentTime > 0) {
                    mCurrentTime--
                    runOnUiThread {
                        mCurrentVM?.getAnalysis(context, this@InefficiencyAnalysisDetailListActivity)
                    }
                }else {
                    mTimer?.cancel()
                    mTimerTask?.cancel()
                    mTimer = null
                    mTimerTask = null

                    runOnUiThread {
                        hideDialog()
                        dialog?.dismiss()
                    }
                }
            }
        }

        // The first repeat comes 3 seconds after the request that triggered polling, and then one
        // every 2 seconds until cancelled.
        mTimer?.schedule(mTimerTask, 3 * 1000, 2 * 1000);
    }

    /**
     * Clears both fields so that the next "in progress" action can start a new timer.
     */
    fun stopTimer(){
        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimer = null
        mTimerTask = null
        // A request that the timer had already posted can still arrive after cancel, so the
        // waiting dialog is dismissed again after three seconds.
        lifecycleScope.launch {
            dialog?.dismiss()
            delay(3000)
            dialog?.dismiss()
        }
    }

    /**
     * Cancels polling so that no further ticks post view model calls for a destroyed activity.
     */
    override fun onDestroy() {
        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimer = null
        mTimerTask = null
        super.onDestroy()
    }



}
