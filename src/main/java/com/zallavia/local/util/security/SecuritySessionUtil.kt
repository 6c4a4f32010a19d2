/*
 * Keeps the timer for a secure login session on the main looper. start arms a 1200-second timeout,
 * refresh re-arms it while logged in, and the timeout sends a logout and returns to the mode
 * selection screen. The started and loggedOut flags make sendLogout act at most once between two
 * start calls. exitForFactoryReset clears the same state without sending a logout request.
 */
package com.zallavia.local.util.security

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.ActivityUtils
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.selectmode.SelectModelActivity
import com.zallavia.local.util.ModelUtil
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * 网络安全登录会话计时工具
 *
 * 登录成功后默认有效期 1200 秒（20 分钟）。期间若有真实调试交互，
 * 由调用方通过 [refresh] 重置倒计时；20 分钟无真实交互则发起登出。
 */
object SecuritySessionUtil {

    private const val TAG = "SecurityLogin"
    const val VALID_TIME_SECONDS = 1200L

    private var handler: Handler? = null
    /**
     * There is a single Runnable instance so that removeCallbacks in refresh and stop can cancel
     * exactly what was posted.
     */
    private val timeoutRunnable = Runnable {
        Timber.tag(TAG).d("网络安全登录会话超时(${VALID_TIME_SECONDS}s)，发起登出")
        timeoutLogout()
    }

    private var deviceAddr = 1
    private var isTcp = false
    @Volatile
    private var started = false
    @Volatile
    private var loggedOut = false

    /**
     * 登录成功后启动（或重置）计时
     */
    fun start(deviceAddr: Int, isTcp: Boolean) {
        this.deviceAddr = deviceAddr
        this.isTcp = isTcp
        this.started = true
        this.loggedOut = false
        // stop only cancels the timer and drops the handler. The flags set just above are not
        // affected.
        stop()
        handler = Handler(Looper.getMainLooper())
        handler?.postDelayed(timeoutRunnable, VALID_TIME_SECONDS * 1000L)
        // 每次启动计时时清空已识别身份
        SecurityIdentityAuthUtil.reset()
        Timber.tag(TAG).d("网络安全登录会话计时启动，有效期 ${VALID_TIME_SECONDS}s")
    }

    /**
     * 真实调试交互刷新计时（仅在已登录时生效）
     */
    fun refresh() {
        // This checks SecurityAccountState.isLogin, not started. After stop, the handler is null,
        // so both calls are no-ops until start runs again.
        if (!SecurityAccountState.isLogin) return
        handler?.removeCallbacks(timeoutRunnable)
        handler?.postDelayed(timeoutRunnable, VALID_TIME_SECONDS * 1000L)
    }

    /** 停止计时 */
    fun stop() {
        handler?.removeCallbacks(timeoutRunnable)
        handler = null
    }

    /**
     * 发送登出（同一登录会话内只发一次）
     */
    fun sendLogout() {
        // Setting loggedOut first blocks repeat calls. A new start is needed before another logout
        // can be sent.
        if (!started || loggedOut) return
        loggedOut = true
        stop()
        SecurityAlarmPollingUtil.stop()
        // The logout result is only logged. Local state is reset straight away without waiting for
        // this callback.
        SecurityLoginUtil.logout(deviceAddr, isTcp) { success, failTip ->
            Timber.tag(TAG).d("网络安全登出结果：success=$success, failTip=$failTip")
        }
        SecurityAccountState.reset()
        SecurityIdentityAuthUtil.reset()
    }

    /**
     * 会话已启动且尚未登出时发送登出，按会话只会发一次。
     */
    fun sendLogoutIfNeeded() {
        if (!started || loggedOut) return
        sendLogout()
    }

    /** 20 分钟无交互导致的自动登出：发登出后退到本地模式选择界面 */
    private fun timeoutLogout() {
        // The logout runs first, then the exit event is posted. finishToActivity with false closes
        // the activities above SelectModelActivity and keeps that screen.
        sendLogout()
        EventBus.getDefault().post(
            ServiceEventBean(ModelUtil.getModel(), arrayOf(ServiceEventBean("login_exit")))
        )
        ActivityUtils.finishToActivity(SelectModelActivity::class.java, false)
    }

    /**
     * 恢复出厂设置成功后的退出处理：
     * 清空会话状态，直接回到模式选择页。
     */
    fun exitForFactoryReset() {
        // Unlike sendLogout, no logout request is sent. Setting loggedOut makes a later sendLogout
        // in this session do nothing.
        if (!started) return
        loggedOut = true
        stop()
        SecurityAlarmPollingUtil.stop()
        SecurityAccountState.reset()
        SecurityIdentityAuthUtil.reset()
        Timber.tag(TAG).d("恢复出厂设置成功，退出本地模式")
        EventBus.getDefault().post(
            ServiceEventBean(ModelUtil.getModel(), arrayOf(ServiceEventBean("login_exit")))
        )
        ActivityUtils.finishToActivity(SelectModelActivity::class.java, false)
    }
}
