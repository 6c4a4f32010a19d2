/*
 * Shows the outcome of an inefficiency analysis for one station: counts and percentages per rating
 * level, a pie chart and a per-station list. initData reads the date, station and result from the
 * launching Intent and closes the screen if the date or station is missing. After a 300 ms delay
 * it puts the result into the view model and asks the view model to build pie data. Observers on
 * analysisResult and pieChartDatas then fill the counts, the list and the chart. Tapping the
 * result button opens the detail screen with the current result.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ThreadUtils
import com.daimajia.androidanimations.library.YoYo
import com.flyco.roundview.RoundTextView
import com.github.mikephil.charting.charts.PieChart
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.local.ui.main.fragment.alarm.module.AlarmVm
import com.zallavia.main.ui.home.alarm.PerData
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisdetail.InefficiencyAnalysisDetailActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.adapter.InefficiencyAnalysisResultAdapter
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.DeviationStatistic
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.InefficiencyAnalysisResult
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.model.InefficiencyAnalysisResultVm
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.util.AppDialog
import com.zallavia.main.util.ClickUtil

class InefficiencyAnalysisResultActivity : AppVmActivity<InefficiencyAnalysisResultVm>() {

    /**
     * The date and station are used only to validate the launch in initData.
     */
    var dateTime: String? = null
    var selectStationInfo: StationInfo? = null
    /**
     * The result passed in by the caller; it reaches the view model only through the delayed post
     * in initData.
     */
    var inefficiencyAnalysisResult: InefficiencyAnalysisResult? = null
    val llContent: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.llContent) }
    val vPiechart: View? by lazy { findViewById<View>(R.id.v_piechart) }
    val tvExcellentProgress: TextView? by lazy { findViewById<TextView>(R.id.tvExcellentProgress) }
    val tvExcellent: TextView? by lazy { findViewById<TextView>(R.id.tvExcellent) }
    val tvGoodProgress: TextView? by lazy { findViewById<TextView>(R.id.tvGoodProgress) }
    val tvGood: TextView? by lazy { findViewById<TextView>(R.id.tvGood) }
    val tvGeneralProgress: TextView? by lazy { findViewById<TextView>(R.id.tvGeneralProgress) }
    val tvGeneral: TextView? by lazy { findViewById<TextView>(R.id.tvGeneral) }
    val tvPoorProgress: TextView? by lazy { findViewById<TextView>(R.id.tvPoorProgress) }
    val tvPoor: TextView? by lazy { findViewById<TextView>(R.id.tvPoor) }
    val tvRectifiedProgress: TextView? by lazy { findViewById<TextView>(R.id.tvRectifiedProgress) }
    val tvRectified: TextView? by lazy { findViewById<TextView>(R.id.tvRectified) }
    val rvStationList: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.rvStationList) }
    val piechartStation: PieChart? by lazy { findViewById<PieChart>(R.id.piechartStation) }
    val tvResult: RoundTextView? by lazy { findViewById<RoundTextView>(R.id.tvResult) }
    val adapter by lazy { InefficiencyAnalysisResultAdapter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_agent_inefficiency_analysis_result
    }

    override fun initView() {
        // The chart is set up here, before the pieChartDatas observer can feed it data.
        ChartHelper.setPieChart(mContext, piechartStation)
        rvStationList?.adapter = adapter
        // The list's child-click listener in initListener fires for a view only if its id is
        // registered here.
        adapter.addChildClickViewIds(R.id.iv_equivalent_hour)
        initAction()
        initListener()
    }

    private fun initAction() {
        // Only "showToast" actions are handled; any other action is ignored.
        mCurrentVM.action.observe(this, DataObserver<HomeAgentAction> { action ->
            when (action.action) {
                "showToast" -> toast(action.msg as? String)
                else -> {}
            }
        })
        mCurrentVM.analysisResult.observe(this, DataObserver { result: InefficiencyAnalysisResult? ->
            if (llContent?.visibility == View.GONE) {
                YoYo.with(AlphaAnimator()).duration(500).playOn(llContent)
                llContent?.visibility = View.VISIBLE
            }
            // A null result still reveals the content but leaves the counts and list as they were.
            if (result != null) {
                refreshCountInfo(result.deviationStatistics)
                if (result.appListDeviationRateAnalysisOutputs != null) {
                    adapter.setNewInstance(result.appListDeviationRateAnalysisOutputs)
                } else {
                    // Passing null clears the list, so the empty view can show.
                    adapter.setNewInstance(null)
                }
            }
            // The empty layout is attached only when the adapter is not already using one, so
            // repeated results do not set it again.
            if (!adapter.isUseEmpty) {
                adapter.setEmptyView(R.layout.view_empty_or_error)
            }
        })
        mCurrentVM.pieChartDatas.observe(this, DataObserver { piechartDatas: List<PerData>? ->
            if (piechartDatas != null) {
                mCurrentVM.setPieChart(mContext, piechartStation, piechartDatas,
                    false, object : AlarmVm.OnPieSelectListener {}
                )
            } else {
                val chart = piechartStation
                // A null list clears the chart only if it currently holds values.
                if (chart != null && !chart.isEmpty) {
                    chart.clearValues()
                }
            }
        })
    }

    private fun refreshCountInfo(deviationStatistics: DeviationStatistic?) {
        // A null statistic leaves every text as it was.
        deviationStatistics?.let {
            // Missing fields fall back to "0.0" for percentages and 0 for counts, so an absent
            // excellentDesc shows "0.0%" rather than "null%".
            tvExcellentProgress?.text = "${it.excellentDesc ?: "0.0"}%"
            tvExcellent?.text = "${it.excellent ?: 0}"
            tvGoodProgress?.text = "${it.goodDesc ?: "0.0"}%"
            tvGood?.text = "${it.good ?: 0}"
            tvGeneralProgress?.text = "${it.ordinaryDesc ?: "0.0"}%"
            tvGeneral?.text = "${it.ordinary ?: 0}"
            tvPoorProgress?.text = "${it.poorDesc ?: "0.0"}%"
            tvPoor?.text = "${it.poor ?: 0}"
            tvRectifiedProgress?.text = "${it.rectifiedDesc ?: "0.0"}%"
            tvRectified?.text = "${it.rectified ?: 0}"
        }
    }

    private fun initListener() {

        ClickUtil.applySingleDebouncing(tvResult) {
            // An empty list blocks the detail screen and shows a toast instead.
            if (adapter.itemCount <= 0) {
                toast(R.string.健康诊断_当前选项不支持此操作)
                return@applySingleDebouncing
            }
            val intent = Intent(mContext, InefficiencyAnalysisDetailActivity::class.java)
            // This passes the view model's current value, which is whatever the observer last
            // received.
            intent.putExtra("data", mCurrentVM.analysisResult.value)
            startActivity(intent)
        }

        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_equivalent_hour -> {
                    // The dialog's listener does nothing but dismiss it on confirm.
                    AppDialog.showNoticeDialog(
                        context, getString(R.string.等效满发小时_名词解释),
                        NoticeDialogListener()
                    )
                }
            }
        }
    }

    override fun initData() {
        dateTime = intent.getStringExtra("date")
        selectStationInfo = intent.getSerializableExtra("station") as? StationInfo
        inefficiencyAnalysisResult = intent.getSerializableExtra("data") as? InefficiencyAnalysisResult
        // A missing station or an empty or null date closes the screen before any data is posted.
        if (selectStationInfo == null || TextUtils.isEmpty(dateTime)) {
            finish()
            return
        }
        ThreadUtils.runOnUiThreadDelayed({
            // When no result was passed, null is posted and dealPieDatas receives null.
            mCurrentVM.analysisResult.value = inefficiencyAnalysisResult
            mCurrentVM.dealPieDatas(inefficiencyAnalysisResult?.deviationStatistics)
        }, 300)
    }
}
