/*
 * Builds the health-diagnosis hub screen: three cards lead to the inefficiency, string
 * dispersion-rate and IV diagnosis flows, and three question icons show explanatory notices.
 * Tapping the inefficiency or dispersion card asks a view model for its analysis status. The view
 * model answers through its action stream, and the observers here turn each status into a
 * navigation or a dialog. initView must assign mDispersionVm before initData runs initObserver, or
 * the dispersion observer is never attached. Cards whose privilege is missing are hidden in
 * initData.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysis.DispersionRateAnalysisActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.DispersionRateAnalysisResultActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.model.DispersionRateAnalysisResultVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis.InefficiencyAnalysisActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis.InefficiencyAnalysisDetailListActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis.model.InefficiencyAnalysisVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.IVDiagnosisActivity
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.util.AppDialog
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.PrivilegeType
import com.zallavia.main.util.PrivilegeUtil
import kotlinx.coroutines.launch

/**
 * Activity whose main view model, mCurrentVM, drives the inefficiency flow; a second view model,
 * mDispersionVm, is fetched separately for the dispersion flow.
 */
class HealthDiagnosisActivity : AppVmActivity<InefficiencyAnalysisVm>() {

    //低效分析
    val clInefficiencyAnalysis: ConstraintLayout by lazy { findViewById(R.id.clInefficiencyAnalysis)}
    //组串离散率分析
    val clDispersionAnalysis: ConstraintLayout by lazy { findViewById(R.id.clDispersionAnalysis)}
    //IV智能诊断
    val clIVIntelligentDiagnosis: ConstraintLayout by lazy { findViewById(R.id.clIVIntelligentDiagnosis)}

    /**
     * Question icons beside each card; each opens a scrollable notice explaining that card's term.
     */
    val ivInefficiencyAnalysisQuest: AppCompatImageView by lazy { findViewById(R.id.ivInefficiencyAnalysisQuestion)}
    val ivDispersionAnalysisQuest: AppCompatImageView by lazy { findViewById(R.id.ivDispersionAnalysisQuestion)}
    val ivIVIntelligentDiagnosisQuest: AppCompatImageView by lazy { findViewById(R.id.ivIVIntelligentDiagnosisQuestion)}


    /**
     * The base activity inflates this layout, and the lazy findViewById lookups above resolve
     * against it on first access.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_agent_health_diagnosis
    }

    /**
     * Runs before initData here, so mDispersionVm is ready when initObserver attaches to it.
     */
    override fun initView() {
        mDispersionVm = getVM(DispersionRateAnalysisResultVm::class.java)
        initAction()
        initListener()
    }

    private fun initAction() {
        // Handles only the generic UI actions (toast and waiting indicator); the analysis-status
        // actions from the same stream are handled in initObserver.
        mCurrentVM.action.observe(this, object : DataObserver<HomeAgentAction> {
            override fun onChanged(homeBusAction: HomeAgentAction) {
                // Action names not listed here are ignored without error.
                when (homeBusAction.action) {
                    "showToast" -> {
                        ToastUtils.showShort(homeBusAction.msg as? String)
                    }

                    "stopWaiting" -> {
                         hideDialog()
                    }

                    "startWaiting" -> {
                         showDialog()
                    }
                }
            }
        })
    }


    /**
     * Every listener is debounced through ClickUtil, so rapid repeat taps do not start several
     * requests or open several dialogs.
     */
    private fun initListener(){

        //低效分析
        ClickUtil.applySingleDebouncing(clInefficiencyAnalysis) {
            // Does not navigate directly; the result arrives as an ACTION_GET_ANALYSIS_* action,
            // which initObserver routes.
            mCurrentVM?.getAnalysis(context,lifecycleOwner)
        }

        //组串离散率分析
        ClickUtil.applySingleDebouncing(clDispersionAnalysis) {
            // Uses the dispersion view model, so its outcome reaches the first observer in
            // initObserver, not the one for mCurrentVM.
            mDispersionVm?.getAnalysisResult(context,lifecycleOwner)
        }

        // The IV card opens its screen directly without a status query.
        ClickUtil.applySingleDebouncing(clIVIntelligentDiagnosis) {
            startActivity(IVDiagnosisActivity::class.java)
        }

        ClickUtil.applySingleDebouncing(ivInefficiencyAnalysisQuest) {
            // The only button is confirm, and it just dismisses the notice.
            AppDialog.showNoticeDialog(context,getString(R.string.发电量偏差分析_名词解释),object :ScrollMessageDialog.OnListener {

                    override fun onConfirm(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }

            })
        }

        ClickUtil.applySingleDebouncing(ivDispersionAnalysisQuest) {
            AppDialog.showNoticeDialog(context,getString(R.string.组串输入离散率分析_名词解释),object :ScrollMessageDialog.OnListener {

                override fun onConfirm(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }

            })
        }

        ClickUtil.applySingleDebouncing(ivIVIntelligentDiagnosisQuest) {
            AppDialog.showNoticeDialog(context,getString(R.string.IV智能诊断_名词解释),object :ScrollMessageDialog.OnListener {

                override fun onConfirm(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }

            })
        }

    }

    override fun initData() {
        // Hiding with GONE also removes the card's space from the layout, and a hidden card cannot
        // be tapped, so its request is never sent.
        if (!PrivilegeUtil.hasPriviege(PrivilegeType.deviceIA)) {
            clInefficiencyAnalysis?.visibility = View.GONE
        }

        if (!PrivilegeUtil.hasPriviege(PrivilegeType.stringIA)) {
            clDispersionAnalysis?.visibility = View.GONE
        }

        if (!PrivilegeUtil.hasPriviege(PrivilegeType.ivIA)) {
            clIVIntelligentDiagnosis?.visibility = View.GONE
        }

        // Called after the privilege checks, so observers are attached even when every card is
        // hidden.
        initObserver()

    }

    /**
     * Stays null until initView fills it; every use goes through ?., so a null view model skips
     * the call instead of crashing.
     */
    var mDispersionVm: DispersionRateAnalysisResultVm? = null
    private fun initObserver() {

        mDispersionVm?.action?.observe(this, object : DataObserver<HomeAgentAction> {
            override fun onChanged(action: HomeAgentAction) {
                // Maps the dispersion status: SUCCESS and ING both open the result page, OTHER
                // opens the entry page, and FAIL shows a dialog whose confirm opens the entry page
                // to generate again.
                when (action.action) {
                    "ACTION_GET_ANALYSIS_SUCCESS" -> {
                        //开启成功，跳转结果页
                        startActivity(Intent(this@HealthDiagnosisActivity, DispersionRateAnalysisResultActivity::class.java))
                    }
                    "ACTION_GET_ANALYSIS_FAIL" -> {
                        //开启失败
                        val message = action.msg as? String
                        // setCancel(null) leaves confirm as the only button, so the user either
                        // regenerates or closes the dialog by other means.
                        MessageDialog.Builder(this@HealthDiagnosisActivity)
                            .setTitle(getString(R.string.公共_温馨提示))
                            .setMessage(message)
                            .setCancel(null)
                            .setConfirm(getString(R.string.设备自检_重新生成))
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    startActivity(DispersionRateAnalysisActivity::class.java)
                                }
                            })
                            .show()
                    }

                    "ACTION_GET_ANALYSIS_ING" -> {
                        //分析中，跳转结果页
                        startActivity(Intent(this@HealthDiagnosisActivity, DispersionRateAnalysisResultActivity::class.java))
                    }
                    "ACTION_GET_ANALYSIS_OTHER" -> {
                        //未开启,跳转入口页面
                        startActivity(DispersionRateAnalysisActivity::class.java)
                    }

                    "stopWaiting" -> {
                        // Hides the waiting dialog first, then runs stopWaitingDispersion in
                        // lifecycleScope, so that coroutine is cancelled if the activity is
                        // destroyed.
                        hideDialog()
                            lifecycleScope.launch {
                                stopWaitingDispersion(this@HealthDiagnosisActivity)
                            }
                    }

                    "startWaiting" -> {
                        showDialog()
                    }

                    "showToast" -> {
                        ToastUtils.showShort(action.msg as? String)
                    }

                    else -> {}
                }

            }
        })


        // Second observer on mCurrentVM.action, added after the one from initAction; it handles
        // the inefficiency status actions and also the generic ones.
        mCurrentVM?.action?.observe(this, object : DataObserver<HomeAgentAction> {
            override fun onChanged(action: HomeAgentAction) {
                // Same status routing as the dispersion observer, but SUCCESS and ING open the
                // inefficiency detail list, and FAIL and OTHER lead to the inefficiency entry
                // page.
                when (action.action) {
                    "ACTION_GET_ANALYSIS_SUCCESS" -> {
                        //开启成功跳转结果页
                        startActivity(Intent(this@HealthDiagnosisActivity, InefficiencyAnalysisDetailListActivity::class.java))
                    }
                    "ACTION_GET_ANALYSIS_FAIL" -> {
                        //开启失败
                        val message = action.msg as? String
                        // The failure dialog offers only a re-analyse confirm, which opens the
                        // inefficiency entry screen.
                        MessageDialog.Builder(this@HealthDiagnosisActivity)
                            .setTitle(getString(R.string.公共_温馨提示))
                            .setMessage(message)
                            .setCancel(null)
                            .setConfirm(getString(R.string.重新分析))
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    startActivity(InefficiencyAnalysisActivity::class.java)
                                }
                            })
                            .show()

                    }

                    "ACTION_GET_ANALYSIS_ING" -> {
                        //分析中，跳转结果页
                        startActivity(Intent(this@HealthDiagnosisActivity, InefficiencyAnalysisDetailListActivity::class.java))
                    }
                    "ACTION_GET_ANALYSIS_OTHER" -> {
                        // Status other than success, failure or in progress means no analysis
                        // exists yet, so the entry page is opened to start one.
                        startActivity(InefficiencyAnalysisActivity::class.java)
                    }

                    "stopWaiting" -> {
                        // Mirrors the dispersion stopWaiting branch, calling
                        // stopWaitingInefficiency in lifecycleScope after the dialog is hidden.
                        hideDialog()
                            lifecycleScope.launch {
                                stopWaitingInefficiency(this@HealthDiagnosisActivity)
                            }
                    }
                    "startWaiting" -> {
                        showDialog()
                    }

                    "showToast" -> {
                        ToastUtils.showShort(action.msg as? String)
                    }

                    else -> {}
                }
            }
        })

    }

}
