/*
 * Shows a list of system configuration commands fetched through StoreSystemVm and keeps it current
 * by polling. initView binds the adapter and gives it the view model. initData requests the list
 * once, starts a timer that requests it again every five seconds, and observes the view model's
 * action stream. Each action string maps to a UI effect: a waiting dialog, a toast, a list
 * replacement or a message dialog. Polling stops in onDestroy.
 */
package com.zallavia.main.ui.storesystem

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.toast.ToastUtils
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class StoreSystemMoreSettingActivity : AppVmActivity<StoreSystemVm>() {
    var mTimer: Timer? = null
    var mTimerTask: TimerTask? = null
    val mAdapter = StoreSystemMoreSettingAdapter()

    val rvList: RecyclerView? by lazy {
        findViewById(R.id.rv_list)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_store_system_more_setting
    }

    override fun initView() {
        initListener()
    }

    private fun initListener() {
        rvList?.adapter = mAdapter
        rvList?.layoutManager = LinearLayoutManager(this)
        // Requires the view model to exist by the time initView runs, otherwise the !! throws.
        mAdapter.setVm(this, mCurrentVM!!)
        mAdapter.setEmptyView(R.layout.view_empty_or_error)
    }

    override fun initData() {
        mCurrentVM?.apply {
            // The first load passes true, while the periodic reloads from the timer pass false.
            getMoreSystemConfSetList(this@StoreSystemMoreSettingActivity, mContext, true)
        }
        startTimer()
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM?.action?.observe(this, DataObserver { storeSystemAction ->
            when (storeSystemAction.action) {
                "startWaiting" -> {
                    showDialog()
                }
                "stopWaiting" -> {
                    hideDialog()
                }
                "showToast" -> {
                    ToastUtils.show(storeSystemAction.msg as String)
                }
                "ACTION_GET_MORE_SYSTEM_CONF_SET_LIST" -> {
                    (storeSystemAction.msg as? ArrayList<StoreSystemMoreSettingBean.StoreSystemMoreSettingCmd>)?.apply {
                        mAdapter.setNewInstance(this)
                    } ?: mAdapter.setNewInstance(arrayListOf())
                }
                "ACTION_SAVE_SYSTEM_CONTROL_DATA" -> {
                    ToastUtils.show(getString(R.string.设置_下发成功提示))
                }
                "ACTION_SAVE_SYSTEM_CONTROL_DATA_FAIL" -> {
                    // Uses the view model's message when it is a String, else the generic failure
                    // text.
                    ToastUtils.show(storeSystemAction.msg as? String ?: getString(
                                            R.string.设置失败
                                        )
                    )
                }
                "SHOW_MESSAGE_DIALOG" -> {
                    (storeSystemAction.msg as? String)?.apply {
                        MessageDialog.Builder(mContext)
                                .setMessage(this)
                                .setConfirm(R.string.我知道了)
                                .setCancel(null)
                                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                                .setListener(object : MessageDialog.OnListener {
                                    override fun onConfirm(dialog: BaseDialog?) {
                                    }

                                    override fun onCancel(dialog: BaseDialog?) {
                                    }
                                })
                                .show()
                    }
                }
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
    }

    /**
     * Counts the remaining ticks. Starting at Int.MAX_VALUE with one tick every five seconds, the
     * count practically never reaches zero, so polling runs until stopTimer.
     */
    var mCurrentTime = Int.MAX_VALUE
    private fun startTimer() {
        if (mTimerTask != null) {
            return
        }
        mCurrentTime = Int.MAX_VALUE
        mTimer = Timer()
        mTimerTask = object : TimerTask() {
            override fun run() {
                // run executes on the Timer's worker thread, so the view model call below is
                // posted to the UI thread.
                if (mCurrentTime > 0) {
                    mCurrentTime--
                    // refresh the list periodically on the UI thread
                    ThreadUtils.runOnUiThread {
                        mCurrentVM?.apply {
                            getMoreSystemConfSetList(
                                this@StoreSystemMoreSettingActivity,
                                mContext,
                                false
                            )
                        }
                    }
                } else {
                    mTimer?.cancel()
                    mTimerTask?.cancel()
                    mTimer = null
                    mTimerTask = null
                    ThreadUtils.runOnUiThread {

                    }
                }
            }
        }
        // The first refresh comes after a five second delay, then every five seconds measured from
        // the previous run.
        mTimer?.schedule(mTimerTask, 5000L, 5000L)
    }

    fun stopTimer() {
        // Cancelling stops any further ticks. Nulling both fields lets the guard in startTimer
        // schedule a new timer later.
        mTimer?.cancel()
        mTimerTask?.cancel()
        mTimer = null
        mTimerTask = null
    }

}
