/*
 * Shows the analysis-submission layout and, on a debounced tap of the complete view, reports
 * RESULT_OK to the screen that started it and closes. The layout comes from getLayoutId, and
 * initView wires the view model's action observer and the click listener.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosissubmitanalysis

import android.app.Activity
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.ordermanager.module.OrderManagerVm
import com.zallavia.main.util.ClickUtil

/**
 * 提交分析结果
 *
 */
class IVDiagnosisSubmitAnalysisActivity : AppVmActivity<OrderManagerVm>() {
    val tvComplete by lazy { findViewById<TextView>(R.id.tvComplete) }
    override fun getLayoutId(): Int {
        return R.layout.activity_agent_iv_diagnosis_submit_analysis
    }

    override fun initData() {
    }

    override fun initView() {
        initAction()
        initListener()
    }

    private fun initAction() {
        mCurrentVM.mAction.observe(this, DataObserver { action: HomeAgentAction? ->
        })
    }

    private fun initListener() {
        //完成
        ClickUtil.applySingleDebouncing(tvComplete) {
            // The result is set before finish so the caller receives RESULT_OK with no data
            // intent.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
