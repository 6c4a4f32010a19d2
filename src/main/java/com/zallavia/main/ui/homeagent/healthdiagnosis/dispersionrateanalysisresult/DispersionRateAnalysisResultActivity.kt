/*
 * Shows the dispersion analysis result and drives its polling. initData attaches the observer and
 * asks the VM once, and the VM's keys then steer the screen. "In progress" starts a Timer that
 * asks again, success fills the header and list, failure offers reanalysis, and "no analysis"
 * sends the user to the entry page. startTimer and stopTimer share mTimer and mTimerTask, and
 * every stop path also dismisses the waiting dialog.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult

import android.content.Intent
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysis.DispersionRateAnalysisActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisdetail.adapter.DispersionRateAnalysisDetailAdapter
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisdevicedetail.DispersionRateAnalysisDeviceDetailActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.bean.DispersionAnalysisResult
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.model.DispersionRateAnalysisResultVm
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.util.Timer
import java.util.TimerTask

/**
 * 离散率分析 - 结果: the station and date of the user's latest dispersion analysis and its devices by
 * dispersion rate. While the analysis runs the screen polls; a device opens its detail.
 */
class DispersionRateAnalysisResultActivity : AppVmActivity<DispersionRateAnalysisResultVm>() {

    val tvStation: TextView? by lazy { findViewById(R.id.tvStation) }
    val tvDate: TextView? by lazy { findViewById(R.id.tvDate) }
    val rvList: RecyclerView? by lazy { findViewById(R.id.rv_list) }
    val tvReanalysis: AppCompatTextView? by lazy { findViewById(R.id.tv_reanalysis) }
    val mAdapter: DispersionRateAnalysisDetailAdapter by lazy { DispersionRateAnalysisDetailAdapter() }
    /**
     * Passed on to the device detail unchanged; when this extra is absent, the tapped item's JSON
     * is sent instead.
     */
    val taskItem: String? by lazy { intent.getStringExtra("taskItem") }

    /**
     * Set on each success. The detail screen takes its date and pvConfigSign from here, which are
     * null before the first result.
     */
    var mResult: DispersionAnalysisResult? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_agent_dispersionrate_analysis_result
    }

    override fun initView() {
        rvList?.layoutManager = LinearLayoutManager(context)
        rvList?.adapter = mAdapter
        // Debounced so a double tap does not call reanalyse twice.
        ClickUtils.applySingleDebouncing(tvReanalysis) {
            reanalyse()
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position)
            startActivity(Intent(context, DispersionRateAnalysisDeviceDetailActivity::class.java).apply {
                putExtra("deviceId", item.deviceId)
                putExtra("deviceSn", item.deviceSn)
                putExtra("date", mResult?.date)
                putExtra("pvConfigSign", mResult?.pvConfigSign)
                putExtra("taskItem", taskItem ?: GsonUtils.toJson(item))
            })
        }
    }

    /**
     * Back to the entry page to start a new analysis; no second copy is opened when it is still
     * in the back stack.
     */
    private fun reanalyse() {
        // When the entry page is already below in the stack, finishing this screen is enough to
        // return to it.
        if (!ActivityUtils.isActivityExistsInStack(DispersionRateAnalysisActivity::class.java)) {
            startActivity(DispersionRateAnalysisActivity::class.java)
        }
        finish()
    }

    override fun initData() {
        // getAnalysisResult sets startWaiting at once, so the observer is attached before the
        // first request.
        initObserver()
        mCurrentVM.getAnalysisResult(context, this)
    }

    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver<HomeAgentAction> { dataAction ->
            when (dataAction.action) {
                "ACTION_GET_ANALYSIS_ING" -> startTimer()
                "ACTION_GET_ANALYSIS_SUCCESS" -> {
                    // The VM sends stopWaiting before this key, and that also runs stopTimer;
                    // calling it again here only dismisses the dialog, since the timer fields are
                    // already null.
                    stopTimer()
                    val result = dataAction.msg as DispersionAnalysisResult
                    mResult = result
                    tvStation?.text = result.stationName
                    tvDate?.text = result.date
                    // A copy of the device list becomes the adapter's list; a null list is passed
                    // through as null.
                    mAdapter.setNewInstance(result.deviceAnalysisSituation?.toMutableList())
                }
                "ACTION_GET_ANALYSIS_FAIL" -> {
                    stopTimer()
                    // The dialog is not cancelable, and its confirm button leads to reanalyse.
                    MessageDialog.Builder(this)
                        .setTitle(getString(R.string.公共_温馨提示))
                        .setMessage(dataAction.msg as? String)
                        .setCancel(null)
                        .setConfirm(getString(R.string.重新分析))
                        .setCancelable(false)
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                reanalyse()
                            }
                        })
                        .show()
                }
                "ACTION_GET_ANALYSIS_OTHER" -> {
                    stopTimer()
                    // Unlike reanalyse, this starts the entry page whether or not it is already in
                    // the stack.
                    startActivity(DispersionRateAnalysisActivity::class.java)
                    finish()
                }
                "startWaiting" -> showDialog()
                "stopWaiting" -> {
                    // This also ends polling, so a failed or refused poll stops the loop instead
                    // of retrying.
                    hideDialog()
                    stopTimer()
                }
                "showToast" -> ToastUtils.showShort(dataAction.msg as? String)
            }
        })
    }

    var mTimer: Timer? = null
    /**
     * Non-null exactly while a poll is scheduled; startTimer checks it to avoid starting a second
     * poll.
     */
    var mTimerTask: TimerTask? = null

    /**
     * While the analysis runs it is asked again every 2 s, the first time after 3 s; a second
     * "in progress" leaves the running poll alone.
     */
    private fun startTimer() {
        if (mTimerTask != null) return
        mTimer = Timer()
        showDialog()
        mTimerTask = object : TimerTask() {
            override fun run() {
                // A TimerTask runs on the Timer's own thread, so the request and the LiveData
                // values it sets are moved to the UI thread.
                runOnUiThread {
                    mCurrentVM.getAnalysisResult(context, this@DispersionRateAnalysisResultActivity)
                }
            }
        }
        // The first poll runs at 3 s and then every 2 s after that (3, 5, 7 s and so on) until
        // stopTimer.
        mTimer?.schedule(mTimerTask, 3 * 1000, 2 * 1000)
    }

    /**
     * Stops polling and dismisses the waiting dialog now and again after 3 s, in case a poll
     * posted before the cancel opened it again.
     */
    fun stopTimer() {
        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimer = null
        // Clearing both fields lets startTimer begin a fresh poll later.
        mTimerTask = null
        // Launched in lifecycleScope, so the delayed dismiss is skipped once the screen is
        // destroyed.
        lifecycleScope.launch {
            dialog?.dismiss()
            delay(3000)
            dialog?.dismiss()
        }
    }

    override fun onDestroy() {
        // Cancelling the Timer here stops any polls after the screen is gone.
        mTimer?.cancel()
        super.onDestroy()
    }
}
