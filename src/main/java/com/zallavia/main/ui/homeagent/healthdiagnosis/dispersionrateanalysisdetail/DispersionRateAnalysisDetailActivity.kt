/*
 * Shows the detail of a dispersion-rate analysis: a pie chart, a station list and summary text,
 * all driven by DispersionRateAnalysisResultVm. initView styles the chart, attaches the list
 * adapter, then registers the view-model observers and click handlers. After that, the screen
 * reacts only to LiveData updates, toast actions and two debounced clicks. The "complete" button
 * closes both this screen and the result activity beneath it.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisdetail

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.flyco.roundview.RoundTextView
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.ScrollMessageDialog
import com.zallavia.local.ui.main.fragment.alarm.module.AlarmVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisdetail.adapter.DispersionRateAnalysisDetailAdapter
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.DispersionRateAnalysisResultActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.model.DispersionRateAnalysisResultVm
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.util.AppDialog
import com.zallavia.main.util.ClickUtil

@Suppress("DEPRECATION")
class DispersionRateAnalysisDetailActivity: AppVmActivity<DispersionRateAnalysisResultVm>() {

    /**
     * Each view is looked up lazily on first access and cached, so none may be read before the
     * layout has been set.
     */
    val rvStationList: RecyclerView by lazy { findViewById(R.id.rvStationList) }
    val piechartStation: PieChart by lazy { findViewById(R.id.piechartStation) }

    val tvComplete : RoundTextView by lazy { findViewById(R.id.tvComplete) }
    val tvProportion : RoundTextView by lazy { findViewById(R.id.tv_proportion) }
    val tvStationTitle : TextView by lazy { findViewById(R.id.tvTitle) }
    val tvDeviceType : TextView by lazy { findViewById(R.id.tvDeviceType) }
    val tvCurrentGeneration : TextView by lazy { findViewById(R.id.tvCurrentGeneration) }
    val tvEquivalentHour : TextView by lazy { findViewById(R.id.tvEquivalentHour) }
    val tvAverageHour : TextView by lazy { findViewById(R.id.tvAverageHour) }
    val tvCurrentGenerationTitle : TextView by lazy { findViewById(R.id.tvCurrentGenerationTitle) }
    val tvEquivalentHourTitle : TextView by lazy { findViewById(R.id.tvEquivalentHourTitle) }
    val tvAverageHourTitle : TextView by lazy { findViewById(R.id.tvAverageHourTitle) }
    val tvNote : TextView by lazy { findViewById(R.id.tv_notified_note) }

    val tvGood: TextView by lazy { findViewById(R.id.tvGood) }
    val tvGoodProgress: TextView by lazy { findViewById(R.id.tvGoodProgress) }
    val tvGeneral: TextView by lazy { findViewById(R.id.tvGeneral) }
    val tvGeneralProgress: TextView by lazy { findViewById(R.id.tvGeneralProgress) }
    val tvWorse: TextView by lazy { findViewById(R.id.tvWorse) }
    val tvWorseProgress: TextView by lazy { findViewById(R.id.tvWorseProgress) }
    val tvRectification: TextView by lazy { findViewById(R.id.tvRectification) }
    val tvRectificationProgress: TextView by lazy { findViewById(R.id.tvRectificationProgress) }
    val ivEquivalentHourQuest: AppCompatImageView by lazy { findViewById(R.id.iv_current_generation_hour) }

    /**
     * Created once on first access; the same instance is attached to rvStationList and reused
     * afterwards.
     */
    val adapter:DispersionRateAnalysisDetailAdapter by lazy { DispersionRateAnalysisDetailAdapter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_agent_dispersionrate_analysis_detail
    }

    override fun initView() {
        // The chart is styled before the observers are registered, so any data delivered later is
        // drawn on a configured chart.
        ChartHelper.setPieChart(mContext,piechartStation)
        rvStationList?.adapter = adapter
        initAction()
        initListener()
        // The note label is the localized "note" string followed by a colon.
        tvNote?.text = "${getString(R.string.公共_注意)}:"
    }

    private fun initAction() {
        // Of the view model's actions, only "showToast" is handled; every other action name is
        // ignored. A msg that is not a String is passed on as null.
        mCurrentVM.action.observe(this, DataObserver {
            when(it.action) {
                "showToast" -> toast(it.msg as? String)
            }
        })
        // Non-null data is drawn through the view model's setPieChart. Null data clears what the
        // chart already shows, so stale slices do not linger.
        mCurrentVM.pieChartDatas.observe(this, DataObserver {
            if (it != null) {
                // Pie slice selection is not handled on this screen
                mCurrentVM.setPieChart(mContext, piechartStation, it, false,object : AlarmVm.OnPieSelectListener{
                        override fun onPieSelect(level: String) {
                        }

                        override fun onPieSelectNoSelect() {
                        }

                    })
            } else {
                piechartStation?.let {
                    // Values are cleared only when the chart actually holds some.
                    if (!it.isEmpty) it.clearValues()
                }
            }
        })
    }

    /**
     * No loading starts here; content arrives only through the observers registered in initAction.
     */
    override fun initData() {

    }

    private fun initListener(){
        // The click is debounced against repeats. Any open result activity is finished first, then
        // this one, so the user does not return to the result screen.
        ClickUtil.applySingleDebouncing(tvComplete) {
            ActivityUtils.finishActivity(DispersionRateAnalysisResultActivity::class.java)
            finish()
        }
        ClickUtil.applySingleDebouncing(ivEquivalentHourQuest) {
            // Opens a scrollable notice explaining the average dispersion rate term; confirming
            // simply dismisses it.
            AppDialog.showNoticeDialog(context, getString(R.string.逆变器平均离散率_名词解释), object :
                ScrollMessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }

            })
        }
    }

}
