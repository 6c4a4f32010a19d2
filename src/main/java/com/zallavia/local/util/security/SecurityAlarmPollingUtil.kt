/*
 * Polls the lock-alarm registers starting at 59901 on the main looper while a role that needs them
 * is logged in, and shows a dialog when a register's value changes. start reads the role from
 * SecurityAccountState to decide how many consecutive registers to read. doPoll then sends a read
 * command through HttpThroughUtil, hands the reply to AlarmAnalysis and passes the parsed
 * address/state pairs to onPollResult. The first non-empty result only records a baseline in
 * previousStates, and later results are compared against it. The next poll is posted only after a
 * reply or a failure, and stop ends the loop and closes any open dialog.
 */
package com.zallavia.local.util.security

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import timber.log.Timber

object SecurityAlarmPollingUtil {

    const val TAG = "SecurityAlarmPolling"

    // 硬编码地址与位掩码
    const val ADDR_CUSTOMER_ALARM = 59901
    const val ADDR_OPERATOR_ALARM = 59902
    const val ADDR_ADMIN_ALARM = 59903
    const val ALARM_BIT_MASK = 0x0001

    private const val FUN_CODE_READ = 0x47
    /**
     * This is a delay counted from the handling of one reply or failure to the next poll, not a
     * fixed rate.
     */
    const val POLL_INTERVAL_MS = 20000L

    /**
     * Uses the main looper, so every doPoll run starts on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val pollRunnable = Runnable { doPoll() }

    @Volatile
    private var started = false

    @Volatile
    private var baselineReady = false

    // LinkedHashMap 维持插入顺序
    private val previousStates = LinkedHashMap<Int, Int>()

    private var deviceAddr = 1
    private var isTcp = false

    @Volatile
    private var alarmDialog: BaseDialog? = null

    /**
     * Number of consecutive registers from 59901 read per poll. It stays 0 until a start call
     * succeeds.
     */
    private var regCount = 0

    /**
     * Example: a SYSTEM_ADMIN gets 2, so each poll reads 59901 and 59902. A USER or no login
     * returns early without touching any state, which leaves a loop that is already running as it
     * is.
     */
    fun start(deviceAddr: Int, isTcp: Boolean) {
        val role = SecurityAccountState.role
        val roleRegCount = regCountOfRole(role)
        if (roleRegCount <= 0) {
            Timber.tag(TAG).d("当前角色($role)无需轮询告警，跳过启动")
            return
        }
        this.deviceAddr = deviceAddr
        this.isTcp = isTcp
        regCount = roleRegCount
        started = true
        // Clearing the baseline means the first result after a restart is absorbed silently
        // instead of being compared with the previous session's states.
        baselineReady = false
        previousStates.clear()
        // Removes a pending run before posting a new one, so a restart does not queue two runs on
        // the handler.
        stopPolling()
        Timber.tag(TAG).d("启动告警轮询：role=$role, regs=$roleRegCount, addr=$deviceAddr, isTcp=$isTcp, interval=${POLL_INTERVAL_MS}ms")
        handler.post(pollRunnable)
    }

    fun stop() {
        // Repeated calls do nothing, and the dialog is dismissed only by the call that actually
        // ends polling.
        if (!started) return
        started = false
        baselineReady = false
        previousStates.clear()
        stopPolling()
        alarmDialog?.dismiss()
        alarmDialog = null
        Timber.tag(TAG).d("停止告警轮询")
    }

    private fun stopPolling() {
        handler.removeCallbacks(pollRunnable)
    }

    private fun scheduleNext() {
        // started is checked again here, so a reply that arrives after stop does not revive the
        // loop.
        if (started) handler.postDelayed(pollRunnable, POLL_INTERVAL_MS)
    }

    // 各角色从 59901 起需读取的寄存器数量
    private fun regCountOfRole(role: SecurityRole?): Int = when (role) {
        SecurityRole.USER -> 0
        // Counts are contiguous from 59901. SUPER_ADMIN covers the customer, operator and admin
        // registers, SYSTEM_ADMIN the first two, and OPERATOR only the customer register.
        SecurityRole.SUPER_ADMIN -> 3
        SecurityRole.SYSTEM_ADMIN -> 2
        SecurityRole.OPERATOR -> 1
        null -> 0
    }

    /**
     * An address outside the three known ones gets the unknown label.
     */
    private fun userTypeOfAddr(addr: Int): String = when (addr) {
        ADDR_CUSTOMER_ALARM -> StringUtils.getString(R.string.用户)
        ADDR_OPERATOR_ALARM -> StringUtils.getString(R.string.运维)
        ADDR_ADMIN_ALARM -> StringUtils.getString(R.string.管理员)
        else -> StringUtils.getString(R.string.工单_未知)
    }

    private fun doPoll() {
        if (!started) return
        if (regCount <= 0) return

        val s = Instruct.newReadCmd(deviceAddr, FUN_CODE_READ, ADDR_CUSTOMER_ALARM, regCount, isTcp)
        Timber.tag(TAG).d("轮询用户锁定告警(0x47, 59901, $regCount regs)：$s")
        HttpThroughUtil.requestData(s, callback = object : SimpleCallback<String> {
            override fun onStart() {}

            override fun onSuccess(t: String) {
                Timber.tag(TAG).d("告警轮询回包：$t")
                AlarmAnalysis(s, t, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        @Suppress("UNCHECKED_CAST")
                        val states = result?.data as? List<Pair<Int, Int>> ?: emptyList()
                        onPollResult(states)
                        // Scheduled after the result is handled, so the 20-second wait starts once
                        // processing ends.
                        scheduleNext()
                    }
                }).startAnalysis()
            }

            override fun onFail(error: String?, e: Exception?) {
                Timber.tag(TAG).w("告警轮询透传失败：$error", e)
                // A failed request keeps both the loop and the baseline, and the next poll simply
                // tries again.
                scheduleNext()
            }

            override fun onfinish() {}
        })
    }

    internal fun onPollResult(states: List<Pair<Int, Int>>) {
        if (!started) return
        if (states.isEmpty()) {
            Timber.tag(TAG).w("告警轮询解析为空，跳过")
            return
        }
        // The baseline comes from the first non-empty result, so an alarm already active when
        // polling starts raises no dialog.
        if (!baselineReady) {
            // 首次轮询静默采集基线，不弹窗
            previousStates.clear()
            for ((addr, state) in states) previousStates[addr] = state
            baselineReady = true
            Timber.tag(TAG).d("告警基线采集完成：$previousStates")
            return
        }
        val changes = ArrayList<String>()
        for ((addr, state) in states) {
            val prev = previousStates[addr]
            // An address missing from the baseline is recorded silently and starts being compared
            // from the next poll.
            if (prev == null) {
                previousStates[addr] = state
                continue
            }
            if (prev == state) continue
            val userType = userTypeOfAddr(addr)
            // Only the value 1 is shown as an alarm, and any other new value is reported as
            // recovered. For example, 59902 going from 0 to 1 adds the operator alarm line.
            val line = if (state == 1) {
                "$userType ${StringUtils.getString(R.string.用户锁定告警_告警)}"
            } else {
                "$userType ${StringUtils.getString(R.string.用户锁定告警_已恢复)}"
            }
            changes.add(line)
            Timber.tag(TAG).d("告警状态变化：$userType $prev→$state")
            previousStates[addr] = state
        }
        // All changes from one poll are merged into a single dialog, one line per address in reply
        // order.
        if (changes.isNotEmpty()) {
            showAlarmDialog(changes.joinToString("\n"))
        }
    }

    private fun showAlarmDialog(message: String) {
        val activity = ActivityUtils.getTopActivity()
        // Because previousStates was already updated, a change skipped here is not shown again on
        // a later poll.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            Timber.tag(TAG).w("无可用的 Activity 上下文，跳过告警弹窗：$message")
            return
        }
        // 已有弹窗不叠加，避免重复弹出
        val current = alarmDialog
        // previousStates is already updated at this point, so an open dialog is replaced by one
        // showing the latest changes.
        if (current != null && current.isShowing) {
            Timber.tag(TAG).d("已有告警弹窗展示中，替换：$message")
            current.dismiss()
        }
        alarmDialog = MessageDialog.Builder(activity)
            .setTitle(StringUtils.getString(R.string.公共_温馨提示))
            .setMessage(message)
            .setConfirm(StringUtils.getString(R.string.弹窗_确定))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setCancel("")
            .setWidth(ScreenUtils.getAppScreenWidth() - activity.resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {}
                override fun onCancel(dialog: BaseDialog?) {}
            })
            .create()
        val dialog = alarmDialog
        // Clears the field only while it still points at this dialog, so dismissing an older,
        // replaced dialog does not drop the reference to the newer one.
        alarmDialog?.setOnDismissListener { if (alarmDialog === dialog) alarmDialog = null }
        alarmDialog?.show()
    }
}
