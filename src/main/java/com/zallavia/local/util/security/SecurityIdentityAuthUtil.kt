/*
 * Gates protected operations behind a password re-check that is skipped while a timed activity
 * window is open. requireAuth passes the caller straight through when no account is logged in or
 * the window is live; otherwise it opens a password dialog. The window is a single ScheduledFuture
 * on a one-thread scheduler. notifyOperation replaces it with a fresh five-minute timer, and the
 * expiry runnable clears it. A correct password calls notifyOperation before onPassed, so a repeat
 * requireAuth within five minutes needs no dialog. reset cancels the window and clears the dialog
 * flag that stops a second dialog from opening.
 */
package com.zallavia.local.util.security

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.SecurityIdentityAuthDialog
import timber.log.Timber
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * 高级设置身份认证
 *
 * 判定要点：
 *  - 未登录 → 直接放行
 *  - 已登录 + 5 分钟活动窗口仍在 → 直接放行，不弹框
 *  - 已登录 + 活动窗口过期 → 弹身份认证
 */
object SecurityIdentityAuthUtil {

    const val TAG = "SecurityIdentityAuth"

    /** 活动窗口：5 分钟（毫秒） */
    private const val ACTIVE_WINDOW_MS = 5L * 60 * 1000

    /**
     * The thread is a daemon, so a pending expiry does not keep the process from exiting. With a
     * single thread, expiry runnables run one at a time.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "SecurityIdentityAuth-Scheduler").apply { isDaemon = true }
    }

    /** 当前活动窗口的超时 future；过期时由 [onWindowExpiredRunnable] 触发 */
    @Volatile
    private var activeWindowFuture: ScheduledFuture<*>? = null
    private val onWindowExpiredRunnable = Runnable {
        Timber.tag(TAG).d("5 分钟活跃窗口已过期，后续数据修改需重新身份认证")
        activeWindowFuture = null
    }

    /** 是否正在弹身份认证框（防重复弹） */
    @Volatile
    private var authDialogShowing = false

    /**
     * 在执行受保护操作前调用。
     * [onPassed] 在未登录或活动窗口仍在时同步回调；窗口过期时由身份认证弹框通过后回调。
     * [onCanceled] 用户取消认证时回调。
     */
    fun requireAuth(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        onPassed: () -> Unit,
        onCanceled: (() -> Unit)? = null
    ) {
        // Logged-out users are never prompted, and onPassed runs synchronously on the calling
        // thread.
        if (!SecurityAccountState.isLogin()) {
            onPassed()
            return
        }
        if (isInActiveWindow()) {
            // 活动窗口仍在：直接放行
            onPassed()
            return
        }
        // 窗口过期：弹身份认证
        showIdentityAuthDialog(context, onPassed, onCanceled)
    }

    /**
     * 业务被命中时调用：
     *  - 已登录：重置 5 分钟活动窗口
     *  - 未登录：忽略
     */
    fun notifyOperation() {
        if (!SecurityAccountState.isLogin()) return
        // The older timer is cancelled before a new one is scheduled, so only the latest call sets
        // the deadline. For example, calls at 0 s and 120 s keep the window open until 420 s.
        activeWindowFuture?.cancel(false)
        activeWindowFuture = scheduler.schedule(onWindowExpiredRunnable, ACTIVE_WINDOW_MS, TimeUnit.MILLISECONDS)
        Timber.tag(TAG).v("活跃窗口重置：5 分钟")
    }

    /**
     * 登出时清空活动窗口
     */
    fun reset() {
        activeWindowFuture?.cancel(false)
        activeWindowFuture = null
        authDialogShowing = false
        Timber.tag(TAG).d("身份认证状态已清空（登出）")
    }

    /**
     * @return 当前活动窗口剩余毫秒数，未在窗口内返回 0
     */
    fun getRemainingMs(): Long {
        // getDelay goes negative once the deadline passes, and the clamp turns that into 0.
        val future = activeWindowFuture ?: return 0
        return future.getDelay(TimeUnit.MILLISECONDS).coerceAtLeast(0)
    }

    private fun isInActiveWindow(): Boolean {
        val future = activeWindowFuture ?: return false
        // A future counts only while it is pending with a positive delay. This rejects a window
        // whose deadline has passed even before the expiry runnable has cleared the field.
        return !future.isCancelled && !future.isDone && future.getDelay(TimeUnit.MILLISECONDS) > 0
    }

    private fun showIdentityAuthDialog(
        context: Context,
        onPassed: () -> Unit,
        onCanceled: (() -> Unit)?
    ) {
        if (authDialogShowing) {
            Timber.tag(TAG).v("身份认证弹窗已在展示中，忽略本次触发")
            return
        }
        // The flag is set before any other work. It is cleared on every exit: missing username,
        // correct password, cancel button, and back key or outside tap.
        authDialogShowing = true
        // If there is no username, neither callback is invoked.
        val username = SecurityAccountState.getUsername() ?: run {
            authDialogShowing = false
            Timber.tag(TAG).w("身份认证失败：未登录")
            return
        }
        SecurityIdentityAuthDialog.Builder(context)
            .setTitle(context.getString(R.string.身份认证_标题))
            .setAutoDismiss(false)
            .setCancelable(true)
            .setListener(object : SecurityIdentityAuthDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, password: String) {
                    val loginPassword = SecurityAccountState.getLoginPassword() ?: ""
                    // A wrong or empty password returns without dismissing, so the dialog stays
                    // open for another attempt and the flag stays set.
                    if (loginPassword.isEmpty() || password != loginPassword) {
                        Timber.tag(TAG).w("身份认证失败：密码不正确 (user=$username)")
                        ToastUtils.showShort(R.string.密码错误)
                        return
                    }
                    Timber.tag(TAG).d("身份认证通过：user=$username，开启 ${ACTIVE_WINDOW_MS / 1000 / 60} 分钟活跃窗口")
                    // The window opens before onPassed runs, so protected calls made from inside
                    // onPassed pass directly.
                    notifyOperation()
                    authDialogShowing = false
                    dialog?.dismiss()
                    onPassed()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    Timber.tag(TAG).d("身份认证：用户取消")
                    authDialogShowing = false
                    dialog?.dismiss()
                    onCanceled?.invoke()
                }
            })
            .create()
            .also { dialog ->
                dialog.setOnCancelListener {
                    // This covers the back key and outside taps, which skip onCancel.
                    Timber.tag(TAG).d("身份认证：弹窗取消(返回键/外部点击)")
                    authDialogShowing = false
                    onCanceled?.invoke()
                }
            }
            .show()
    }
}
