/*
 * Displays the result of one IV scan task, identified by a "taskId" intent extra: abnormal and
 * normal summaries, a pie chart and a list of branches. Observers on the view model's action,
 * taskBean and pieChartDatas streams are attached in initView, and initData asks the view model to
 * load the task, which then pushes data through those streams. Action messages drive the waiting
 * dialog and toasts, and the task bean fills the counters and the adapter. Tapping a branch opens
 * its detail screen, passing that branch's pvId.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisdetail

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.daimajia.androidanimations.library.YoYo
import com.github.mikephil.charting.charts.PieChart
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.local.ui.main.fragment.alarm.module.AlarmVm
import com.zallavia.main.ui.home.alarm.PerData
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisdetail.adapter.IVDiagnosisDetailAdapter
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisdetail.model.IVDiagnosisDetailVm
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchdetail.IVDiagnosisBranchDetailActivity
import com.zallavia.main.ui.station.chart.ChartHelper

class IVDiagnosisDetailActivity : AppVmActivity<IVDiagnosisDetailVm>() {
    val llContent: LinearLayout? by lazy { findViewById(R.id.llContent) }
    val rvStationList: RecyclerView? by lazy { findViewById(R.id.rvStationList) }
    val piechartStation //饼状图
            : PieChart? by lazy { findViewById(R.id.piechartStation) }
    val tvFailure: TextView? by lazy { findViewById(R.id.tvFailure) }
    val tvNormal: TextView? by lazy { findViewById(R.id.tvNormal) }
    val adapter: IVDiagnosisDetailAdapter by lazy {
        IVDiagnosisDetailAdapter().apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // The item is cast safely, so a tap on anything that is not a Branche does
                    // nothing.
                    val branch = adapter.getItem(position) as? Branche ?: return
                    startActivity(Intent(this@IVDiagnosisDetailActivity, IVDiagnosisBranchDetailActivity::class.java)
                        .putExtra("pvId", branch.pvId))
                }
            })
        }
    }
    /**
     * Read lazily from the intent on first use; initData closes the screen when it is null or
     * empty.
     */
    private val taskId: String? by lazy { intent.getStringExtra("taskId") }
    override fun getLayoutId(): Int {
        return R.layout.activity_iv_diagnosis_detail
    }

    override fun initView() {
        // Applies the shared chart styling before any data arrives, so later data only fills in
        // values.
        ChartHelper.setPieChart(mContext, piechartStation)
        rvStationList?.adapter = adapter
        // Observers are wired here so that results from the request made in initData have
        // somewhere to go.
        initAction()
    }

    private fun initAction() {
        mCurrentVM.action.observe(
            this, DataObserver<HomeAgentAction> { action ->
                when (action.action) {
                    "startWaiting" -> {
                        showDialog(action.msg as? String)
                    }
                    "stopWaiting" -> {
                        hideDialog()
                    }
                    "showToast" -> {
                        toast(action.msg as? String)
                    }
                }
            }
        )

        mCurrentVM.taskBean.observe(
            this, DataObserver<IvTaskBean> { bean ->
                if (bean != null) {
                    tvFailure?.text = bean.abnormal ?: ""
                    tvNormal?.text = bean.normal ?: ""
                    // A null branch list from the bean is handed to the adapter as null, which
                    // this adapter library treats as an empty list.
                    adapter.setNewInstance(bean.branches?.toMutableList())
                }
            }
        )
        mCurrentVM.pieChartDatas.observe(
            this, DataObserver<List<PerData>> { datas ->
                llContent?.apply {
                    // The content block fades in only on the first emission that finds it hidden;
                    // after that it stays visible and is not animated again.
                    if (visibility == View.GONE) {
                        YoYo.with(AlphaAnimator())
                            .duration(500)
                            .playOn(this)
                        visibility = View.VISIBLE
                    }
                }
                if (datas != null) {
                    // The false flag and the empty listener are passed straight through to the
                    // view model's chart setup.
                    mCurrentVM.setPieChart(
                        mContext,
                        piechartStation,
                        datas,
                        false,
                        object : AlarmVm.OnPieSelectListener {}
                    )
                } else {
                    val pieChart = piechartStation
                    // A null data set clears the chart only when it still holds values, which
                    // avoids redrawing an already empty chart.
                    if (pieChart != null && !pieChart.isEmpty) {
                        pieChart.clearValues()
                    }
                }
            }
        )
    }

    override fun initData() {
        // Without a task id there is nothing to load, so the screen closes at once and no request
        // is made.
        if (TextUtils.isEmpty(taskId)) {
            finish()
            return
        }
        mCurrentVM.getIvScanTaskInfo(this, mContext, taskId)
    }
}
