/*
 * Shows the detail screen for an inefficiency analysis result that arrives serialized in the
 * launching Intent. initView styles the pie chart, attaches the list adapter and subscribes to the
 * view model's action and pieChartDatas streams. initData reads the result, hands the deviation
 * statistics to the view model to build pie data, and fills the count labels, station header and
 * deviation list itself. The chart is drawn only from pieChartDatas emissions, never directly from
 * initData. The complete button closes this screen together with the result screen.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisdetail

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.flyco.roundview.RoundTextView
import com.github.mikephil.charting.charts.PieChart
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.local.ui.main.fragment.alarm.module.AlarmVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisdetail.adapter.InefficiencyAnalysisDetailAdapter
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.InefficiencyAnalysisResultActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.AppDeviceDeviationRateAnalysisResultOutput
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.AppStationOutput
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.Deviation
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.DeviationStatistic
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.InefficiencyAnalysisResult
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.model.InefficiencyAnalysisResultVm
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.util.ClickUtil

/**
 * mCurrentVM is an InefficiencyAnalysisResultVm. This screen uses only its action, pieChartDatas,
 * dealPieDatas and setPieChart members.
 */
class InefficiencyAnalysisDetailActivity : AppVmActivity<InefficiencyAnalysisResultVm>() {

    /**
     * Every view is looked up lazily and typed nullable, so each use goes through ?. and a view
     * missing from the layout is skipped without error.
     */
    val rvStationList: RecyclerView? by lazy { findViewById(R.id.rvStationList) }
    val piechartStation: PieChart? by lazy { findViewById(R.id.piechartStation) }
    val tvExcellentProgress by lazy { findViewById<TextView?>(R.id.tvExcellentProgress) }
    val tvExcellent by lazy { findViewById<TextView?>(R.id.tvExcellent) }
    val tvGoodProgress by lazy { findViewById<TextView?>(R.id.tvGoodProgress) }
    val tvGood by lazy { findViewById<TextView?>(R.id.tvGood) }
    val tvGeneralProgress by lazy { findViewById<TextView?>(R.id.tvGeneralProgress) }
    val tvGeneral by lazy { findViewById<TextView?>(R.id.tvGeneral) }
    val tvPoorProgress by lazy { findViewById<TextView?>(R.id.tvPoorProgress) }
    val tvPoor by lazy { findViewById<TextView?>(R.id.tvPoor) }
    val tvRectifiedProgress by lazy { findViewById<TextView?>(R.id.tvRectifiedProgress) }
    val tvRectified by lazy { findViewById<TextView?>(R.id.tvRectified) }
    val tvComplete by lazy { findViewById<RoundTextView?>(R.id.tvComplete) }
    val tvProportion by lazy { findViewById<RoundTextView?>(R.id.tv_proportion) }
    /**
     * Created once on first access. initView attaches it to the list, and dealAnalysisDetailList
     * replaces its data.
     */
    val adapter by lazy { InefficiencyAnalysisDetailAdapter() }
    val tvStationTitle by lazy { findViewById<TextView?>(R.id.tvTitle) }
    val tvDeviceType by lazy { findViewById<TextView?>(R.id.tvDeviceType) }
    val tvCurrentGeneration by lazy { findViewById<TextView?>(R.id.tvCurrentGeneration) }
    val tvEquivalentHour by lazy { findViewById<TextView?>(R.id.tvEquivalentHour) }
    val tvAverageHour by lazy { findViewById<TextView?>(R.id.tvAverageHour) }

    /**
     * These title labels are overwritten in dealStationInfo, and only when station data is
     * present.
     */
    val tvCurrentGenerationTitle by lazy { findViewById<TextView?>(R.id.tvCurrentGenerationTitle) }
    val tvEquivalentHourTitle by lazy { findViewById<TextView?>(R.id.tvEquivalentHourTitle) }
    val tvAverageHourTitle by lazy { findViewById<TextView?>(R.id.tvAverageHourTitle) }
    override fun getLayoutId(): Int {
        return R.layout.activity_agent_inefficiency_analysis_detail
    }

    override fun initView() {
        // Styles the chart before any data arrives, so later setPieChart calls only have to supply
        // entries.
        ChartHelper.setPieChart(mContext, piechartStation)
        rvStationList?.adapter = adapter
        initAction()
        initListener()
    }

    private fun initAction() {
        // Only the "showToast" action is handled. A msg that is not a String is passed to toast as
        // null.
        mCurrentVM.action.observe(this@InefficiencyAnalysisDetailActivity, DataObserver { t ->
            when (t.action) {
                "showToast" -> {
                    toast(t.msg as? String)
                }
                else -> {

                }
            }
        })


        // A non-null list is drawn through the view model. A null list clears the chart instead.
        mCurrentVM.pieChartDatas.observe(this@InefficiencyAnalysisDetailActivity, DataObserver { list ->
            list?.let {
                mCurrentVM.setPieChart(mContext, piechartStation, it, false, object : AlarmVm.OnPieSelectListener {
                    override fun onPieSelect(level: String) {
                    }
                })
            } ?: let {
                piechartStation?.let {
                    if (!it.isEmpty) {
                        // Values are cleared only when the chart is not already empty.
                        it.clearValues()
                    }
                }
            }
        })

    }

    /**
     * Taps are debounced. Finishing InefficiencyAnalysisResultActivity first and then this screen
     * returns the user past both.
     */
    private fun initListener() {
        // 完成
        ClickUtil.applySingleDebouncing(tvComplete, onClickListener = { v ->
            ActivityUtils.finishActivity(InefficiencyAnalysisResultActivity::class.java)
            finish()
        })
    }

    /**
     * Set from the "data" extra. If it stays null, initData finishes the screen before any view is
     * filled.
     */
    var inefficiencyResult: InefficiencyAnalysisResult? = null
    override fun initData() {
        intent?.let {
            // The safe cast turns a missing extra or one of another type into null, which closes
            // the screen below.
            inefficiencyResult = (it.getSerializableExtra("data") as? InefficiencyAnalysisResult)
        }
        if (inefficiencyResult == null) {
            finish()
            return
        }
        inefficiencyResult?.let {
            // Feeds the pieChartDatas observer registered in initAction. The same statistics also
            // fill the text counts.
            mCurrentVM.dealPieDatas(it.deviationStatistics)
            refreshCountInfo(it.deviationStatistics)

            dealStationInfo(it.appDeviceDeviationRateAnalysisResultOutput?.appStationOutput)
            // 偏差分析列表
            dealAnalysisDetailList(it.appDeviceDeviationRateAnalysisResultOutput)
        }
    }

    /**
     * Each category shows a percentage built as its Desc field plus "%" and a count from its
     * numeric field. For example, goodDesc "12.5" and good 3 give "12.5%" and "3", while null
     * fields give "0.0%" and "0". A null statistics object leaves every label as the layout
     * defines it.
     */
    private fun refreshCountInfo(deviationStatistics: DeviationStatistic?) {
        deviationStatistics?.let {

            tvExcellentProgress?.let {
                it.setText((deviationStatistics.excellentDesc ?: "0.0") + "%")
            }
            tvExcellent?.let {
                it.setText(deviationStatistics.excellent?.toString() ?: "0")
            }
            // 良好
            tvGoodProgress?.let {
                it.setText((deviationStatistics.goodDesc ?: "0.0") + "%")
            }
            tvGood?.let {
                it.setText(deviationStatistics.good?.toString() ?: "0")
            }
            // 一般
            tvGeneralProgress?.let {
                it.setText((deviationStatistics.ordinaryDesc ?: "0.0") + "%")
            }
            tvGeneral?.let {
                it.setText(deviationStatistics.ordinary?.toString() ?: "0")
            }
            // 差
            tvPoorProgress?.let {
                it.setText((deviationStatistics.poorDesc ?: "0.0") + "%")
            }
            tvPoor?.let {
                it.setText(deviationStatistics.poor?.toString() ?: "0")
            }
            // 已整改
            tvRectifiedProgress?.let {
                it.setText((deviationStatistics.rectifiedDesc ?: "0.0") + "%")
            }
            tvRectified?.let {
                it.setText(deviationStatistics.rectified?.toString() ?: "0")
            }

        }
    }

    /**
     * 处理偏差分析列表
     */
    private fun dealAnalysisDetailList(appDeviceDeviationRateAnalysisResultOutput: AppDeviceDeviationRateAnalysisResultOutput?) {
        // Daily deviations come first and historical ones after, each tagged in place through
        // titleDescription. Two daily and three historical items give five rows, the first two
        // with the daily label. Null or empty inputs give an empty list, which clears the adapter.
        val list = mutableListOf<Deviation>()
        appDeviceDeviationRateAnalysisResultOutput?.dayDeviation?.forEachIndexed { index, deviation ->
            deviation.titleDescription = getString(R.string.健康诊断_当日偏差率)
            list.add(deviation)
        }
        appDeviceDeviationRateAnalysisResultOutput?.historyDeviation?.forEachIndexed { index, deviation ->
            deviation.titleDescription = getString(R.string.健康诊断_历史偏差率)
            list.add(deviation)
        }
        adapter.setNewInstance(list)
    }

    private fun dealStationInfo(appStationOutput: AppStationOutput?) {
        appStationOutput?.let {
            // The badge always gets this yellow background and the text "1", whatever the station
            // data holds.
            val bgColor = R.color.kh_sub_color_yellow_f09660
            tvProportion?.delegate?.backgroundColor =
                ContextCompat.getColor(context, bgColor)
            tvProportion?.text = "${1}"
            tvCurrentGenerationTitle?.text = getString(R.string.健康诊断_当日平均日满发小时)
            tvEquivalentHourTitle?.text = getString(R.string.健康诊断_历史平均日满发小时)
            // Pairs with tvAverageHour below, which shows dayDeviation under the daily deviation
            // title.
            tvAverageHourTitle?.text = getString(R.string.健康诊断_当日偏差率)
            tvStationTitle?.text = appStationOutput.stationName ?: ""
            // The device-type label shows the station's date field.
            tvDeviceType?.text = appStationOutput.date ?: ""
            tvCurrentGeneration?.let {
                // These fields are tested with isNullOrEmpty, so a null or empty value shows blank
                // text rather than "null". The same rule applies to the two fields below.
                if (appStationOutput.dayFullHour.isNullOrEmpty()) {
                    it.text = ""
                } else {
                    it.text = appStationOutput.dayFullHour.toString()
                }
            }
            tvEquivalentHour?.let {
                if (appStationOutput.allAvgFullHour.isNullOrEmpty()) {
                    it.text = ""
                } else {
                    it.text = appStationOutput.allAvgFullHour.toString()
                }
            }
            tvAverageHour?.let {
                if (appStationOutput.dayDeviation.isNullOrEmpty()) {
                    it.text = ""
                } else {
                    it.text = appStationOutput.dayDeviation.toString()
                }
            }

        }
    }
}
