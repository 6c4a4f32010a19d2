/*
 * Exposes the self-check status and waiting actions to the page. initData reads the status once,
 * or sets STATUS_NOT_SUPPORT when the protocol has no self-check. initTimeStatusInfo then re-reads
 * the status every 3000 ms on the main looper until cancleTimeStatusInfo, stopSelfInspection,
 * onDestroy or onCleared removes the task. Replies arrive through dealLocalInfo, which dismisses
 * waiting on a setting result and updates status.
 */
package com.zallavia.local.ui.selfinspection.module

import android.os.Handler
import android.os.Looper
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.selfinspection.util.SelfInspectionUtil
import com.zallavia.local.util.protocol.ProtocolUtil

/**
 * 自检页：自检状态（页面可见时定时读取）、发起自检
 */
class SelfInspectionVm : BaseVM() {

    val mAction = BaseLiveData<SelectModeAction>()
    val status = BaseLiveData<Int>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reschedules itself after each read, so one post keeps the loop running until
     * removeCallbacks.
     */
    private val statusTask = object : Runnable {
        override fun run() {
            SelfInspectionUtil.requestStatus()
            handler.postDelayed(this, STATUS_INTERVAL)
        }
    }

    fun initData() {
        if (!ProtocolUtil.containSelfInspection()) {
            status.value = SelfInspectionUtil.STATUS_NOT_SUPPORT
            return
        }
        SelfInspectionUtil.requestStatus()
    }

    fun initTimeStatusInfo() {
        if (!ProtocolUtil.containSelfInspection()) return
        // Removing the task first keeps repeated calls from starting parallel loops.
        handler.removeCallbacks(statusTask)
        // The first periodic read comes STATUS_INTERVAL, 3000 ms, after this call.
        handler.postDelayed(statusTask, STATUS_INTERVAL)
    }

    fun cancleTimeStatusInfo() {
        handler.removeCallbacks(statusTask)
    }

    fun startSelfInspection() {
        mAction.value = SelectModeAction("showWaitingDialog", SelfInspectionUtil.waitingText())
        SelfInspectionUtil.start()
    }

    fun stopSelfInspection() {
        handler.removeCallbacks(statusTask)
    }

    fun dealLocalInfo(event: LocalEventBean) {
        event.keyEvent?.forEach {
            // Either setting outcome dismisses the waiting dialog that startSelfInspection opened.
            if (it.type == "setting_success" || it.type == "setting_fail") {
                mAction.value = SelectModeAction("dismissWaitingDialog")
            }
        }
        // Status changes only when the event carries the state point; other events leave it
        // unchanged.
        SelfInspectionUtil.parseStatus(event)?.let { status.value = it }
    }

    fun onDestroy() {
        handler.removeCallbacks(statusTask)
    }

    override fun onCleared() {
        handler.removeCallbacks(statusTask)
        super.onCleared()
    }

    companion object {
        private const val STATUS_INTERVAL = 3000L
    }
}
