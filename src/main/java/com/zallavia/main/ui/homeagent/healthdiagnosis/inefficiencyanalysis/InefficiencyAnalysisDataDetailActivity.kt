/*
 * Shows a detail screen for a list of device inefficiency results passed in as JSON under the
 * "data" intent extra. initView parses that list into dataList, hands it to the row adapter,
 * prepares the combined chart through ChartHelper and then calls dealWithChart. dealWithChart
 * turns each device into two bars and one line point at the same x position, and builds a matching
 * three-item legend below the chart.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ViewUtils
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.google.gson.reflect.TypeToken
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis.model.InefficiencyAnalysisVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.GetInefficiencyAnalysisResultBean
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zhy.view.flowlayout.FlowLayout

class InefficiencyAnalysisDataDetailActivity : AppVmActivity<InefficiencyAnalysisVm>() {

    /**
     * Each view is found by id the first time it is read, not when the activity is constructed.
     */
    val rvList: RecyclerView? by lazy { findViewById(R.id.rv_list) }
    val chart: CombinedChart? by lazy { findViewById(R.id.cc_chart) }
    val llChartLegend: FlowLayout? by lazy { findViewById(R.id.ll_chart_legend) }
    /**
     * Filled once in initView and used by both the adapter and the chart, so list position i is
     * row i and chart x position i.
     */
    val dataList = arrayListOf<GetInefficiencyAnalysisResultBean.DeviceAnalysisSituation>()
    val mAdapter: InefficiencyAnalysisDetailDataListAdapter by lazy { InefficiencyAnalysisDetailDataListAdapter() }

    override fun getLayoutId(): Int = R.layout.activity_agent_inefficiency_analysis_data_detail
    override fun initView() {
        // Parses the "data" extra as a JSON array of results; when the parse yields null, dataList
        // stays empty and the chart gets no entries.
        val gson = GsonUtils.fromJson<ArrayList<GetInefficiencyAnalysisResultBean.DeviceAnalysisSituation>>(
            intent.getStringExtra("data"),
            object : TypeToken<ArrayList<GetInefficiencyAnalysisResultBean.DeviceAnalysisSituation>>() {}.type
        )
        gson?.let { dataList.addAll(gson) }
        rvList?.adapter = mAdapter
        rvList?.layoutManager = LinearLayoutManager(context)
        mAdapter.setNewInstance(dataList)
        // The chart is set up before dealWithChart gives it data.
        ChartHelper.loadCombinedChart(context, chart!!)
        dealWithChart()
    }

    override fun initData() {
    }

    /**
     * Builds x labels, two bar series and one line series from dataList; each entry carries a
     * ChartDataBean holding the device serial, a formatted value with unit, a label and a color.
     */
    private fun dealWithChart() {
        val xAxisValues: ArrayList<String> = ArrayList()
        val barList1 = ArrayList<BarEntry>()
        val barList2 = ArrayList<BarEntry>()
        val barList3 = ArrayList<ArrayList<BarEntry>>()
        val lineList1 = ArrayList<Entry>()
        for ((index, item) in dataList.withIndex()) {
            // Labels are 1-based while x positions are 0-based: three devices give labels 1, 2, 3
            // at x 0, 1, 2.
            xAxisValues.add((index + 1).toString())
            // A missing daily yield is plotted as 0, so every device keeps a bar at its x
            // position.
            val value1 = if (dataList[index].dailyElectric != null) dataList[index].dailyElectric else "0"
            barList1.add(
                BarEntry(
                    index.toFloat(),
                    NumberUtil.parseFloat(value1!!),
                    ChartDataBean().apply {
                        time = dataList[index].deviceSn ?: ""
                        value = "${NumberUtil.parseDoubleScale(
                            dataList[index].dailyElectric ?: "0",
                            2
                        )}kWh"
                        note = getString(R.string.健康诊断_当日发电量)
                        color = ChartHelper.colorList[0]
                    }
                )
            )
            val value2 = if (dataList[index].fullLoadHour != null) dataList[index].fullLoadHour else "0"
            barList2.add(
                BarEntry(
                    index.toFloat(),
                    NumberUtil.parseFloat(value2!!),
                    ChartDataBean().apply {
                        time = dataList[index].deviceSn ?: ""
                        value = "${NumberUtil.parseDoubleScale(
                            dataList[index].fullLoadHour ?: "0",
                            2
                        )}h"
                        note = getString(R.string.平均满发小时)
                        color = ChartHelper.colorList[1]
                    }
                )
            )
            // The line uses the raw deviation fraction, while its entry text shows it times 100: a
            // deviation of 0.1234 plots at 0.1234 and reads 12.34%.
            val lineValue1 = if (dataList[index].deviation != null) dataList[index].deviation else "0"
            lineList1.add(
                Entry(
                    index.toFloat(), NumberUtil.parseFloat(lineValue1!!),
                    ChartDataBean().apply {
                        //需要*100再加%
                        val value1 = if (dataList[index].deviation != null) dataList[index].deviation else "0"
                        value = "${NumberUtil.parseDoubleScale((NumberUtil.parseDouble(value1!!) * 100).toString(), 2)}%"
                        time = dataList[index].deviceSn ?: ""
                        note = getString(R.string.偏差率)
                        color = ChartHelper.colorList[3]
                    }
                )
            )
        }
        // Series order matches the colors and the legend: daily yield first with colorList[0],
        // full-load hours second with colorList[1].
        barList3.add(barList1)
        barList3.add(barList2)
        ChartHelper.setCombinedChartData(context, chart!!, xAxisValues, barList3, lineList1, false)

        val legendList = arrayListOf(
            getString(R.string.平均发电量),
            getString(R.string.平均满发小时),
            getString(R.string.偏差率)
        )
        // Clearing first keeps legend items from piling up if dealWithChart runs again.
        llChartLegend?.removeAllViews()
        for ((index, item) in legendList.withIndex()) {
            val legendView = ViewUtils.layoutId2View(R.layout.layout_chart_foot)
            val chartNote: AppCompatTextView = legendView.findViewById(R.id.tv_chart_note)
            val markView: View? = legendView.findViewById(R.id.v_mark_view)
            chartNote.text = item
            // The third legend item stands for the line series and gets a yellow mark; the two bar
            // items take gradient colors by index.
            when (index) {
                2 -> markView?.setBackgroundResource(R.drawable.round_yellow_f09)
                else -> {
                    markView?.setBackgroundResource(ChartHelper.gradientColorList[index % ChartHelper.gradientColorList.size])
                }
            }
            llChartLegend?.addView(legendView)
        }
        // Setting the same params again makes the legend request a fresh layout after its children
        // changed.
        val layoutParams = llChartLegend!!.layoutParams
        llChartLegend?.layoutParams = layoutParams
    }
}
