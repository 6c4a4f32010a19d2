/*
 * Shows the diagnosis detail of one PV branch, named by the "pvId" intent extra. initData asks the
 * view model to load that branch. Two live data fields from the view model drive the screen:
 * action events show and hide a waiting dialog and show toasts, and branch data fills the fault
 * list and the line chart. Tapping an item's handling-suggestions view opens another screen and
 * passes that item's suggestion as "data". Views are looked up lazily as nullable values, so each
 * use goes through a safe call.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchdetail

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.daimajia.androidanimations.library.YoYo
import com.github.mikephil.charting.charts.LineChart
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchdetail.adapter.IVDiagnosisBranchDetailAdapter
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchdetail.model.IVDiagnosisBranchDetailVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchhandlingsuggestions.IVDiagnosisBranchHandlingSuggestionsActivity
import com.zallavia.main.ui.station.chart.ChartHelper

class IVDiagnosisBranchDetailActivity : AppVmActivity<IVDiagnosisBranchDetailVm>() {

    val llContent: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.llContent) }
    val rvStationList: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.rvStationList) }
    val chart: LineChart? by lazy { findViewById<LineChart>(R.id.chart) }
    val tvElectric: TextView? by lazy { findViewById<TextView>(R.id.tvElectric) }
    val tvPower: TextView? by lazy { findViewById<TextView>(R.id.tvPower) }
    val tvVoltage: TextView? by lazy { findViewById<TextView>(R.id.tvVoltage) }

    /**
     * Built once on first use. Only views registered with addChildClickViewIds fire the child
     * click listener, so tvHandlingSuggestions is the only trigger.
     */
    val adapter: IVDiagnosisBranchDetailAdapter by lazy {
        IVDiagnosisBranchDetailAdapter().apply {
            addChildClickViewIds(R.id.tvHandlingSuggestions)
            setOnItemChildClickListener(OnItemChildClickListener { _, _, position ->
                startActivity(Intent(this@IVDiagnosisBranchDetailActivity, IVDiagnosisBranchHandlingSuggestionsActivity::class.java)
                    .putExtra("data", getItem(position).suggestion))
            })
        }
    }

    /**
     * Read from the launching intent on first access. It is null when the extra is missing, and
     * initData then closes the screen.
     */
    val pvId: String? by lazy {
        intent.getStringExtra("pvId")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_iv_diagnosis_branch_detail
    }

    override fun initView() {
        rvStationList?.adapter = adapter

        // Each label is the localized name with its unit appended in parentheses, for example the
        // current label ends in "(A)".
        tvElectric?.text = getString(R.string.健康诊断_电流) + "(A)"
        tvPower?.text = getString(R.string.健康诊断_功率) + "(W)"
        tvVoltage?.text = getString(R.string.健康诊断_电压) + "(V)"

        initLineChart()
        initAction()
    }


    /**
     * The chart is set up once with the generation-power title. Its data arrives later in the
     * branchDeviceBean observer.
     */
    private fun initLineChart() {
        chart?.let {
            ChartHelper.loadLineChartTwoY(mContext, it, getString(R.string.电站_发电功率))
        }

    }

    private fun initAction() {
        val observer = this

        // These strings must match the ones the view model posts. Any other action string is
        // ignored.
        mCurrentVM.action.observe(observer, DataObserver {
            when (it.action) {
                "stopWaiting" -> {
                    this.hideDialog()

                }
                "startWaiting" -> {
                    // The message is cast with as?, so a message that is not a String is passed on
                    // as null.
                    this.showDialog(it.msg as? String)
                }
                "showToast" -> {
                    this.toast(it.msg as? String)
                }
            }
        })

        // A null value skips the whole block, so after a failed load the screen keeps whatever it
        // showed before.
        mCurrentVM.branchDeviceBean.observe(observer, DataObserver {
            it?.run {
                // Fade the content in the first time data arrives
                if(llContent?.visibility == View.GONE) {
                    YoYo.with(AlphaAnimator())
                        .duration(500)
                        .playOn(this@IVDiagnosisBranchDetailActivity.llContent)
                    // Once the view is visible, later updates skip the fade-in and only refresh
                    // the data.
                    llContent?.visibility = View.VISIBLE
                }
                // The adapter gets a mutable copy of the fault list.
                adapter.setNewInstance(this.fault?.toMutableList())

                // The chart is refreshed only when lines is non-null, and its label uses the
                // voltage name followed by a colon.
                lines?.let {
                    ChartHelper.setLineData(
                        mContext,
                        chart!!,
                        lines!!,
                        getString(R.string.健康诊断_电压) + ":",
                        true
                    )
                }

            }
        })
    }


    override fun initData() {
        // A null or empty pvId closes the screen before any request is sent.
        if (TextUtils.isEmpty(pvId)) {
            finish()
            return
        }

        // The activity is passed as the lifecycle owner for both the request and the observers.
        mCurrentVM.getPvInfo(this, mContext, pvId)

    }
}
