/*
 * Lets the user enter two lock settings, a lock count and a lock time, each through a numeric
 * input dialog, and saves them through AdminLockConfigVm. initView builds the two rows and wires
 * up the title bar and the Save button. initData subscribes to the view model's action events to
 * show toasts and the waiting dialog. The values live only in lockCount and lockTime, which start
 * null. Each accepted dialog entry updates its row text and re-checks whether Save is enabled, and
 * a successful save finishes the activity.
 */
package com.zallavia.local.ui.usermanagement

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.roundview.RoundLinearLayout
import com.flyco.roundview.RoundTextView
import com.hjq.bar.OnTitleBarListener
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.InputDialog
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import timber.log.Timber

/**
 * 锁定配置页
 */
@Route(path = RouteMrg.LOCAL_ADMIN_LOCK_CONFIG)
class AdminLockConfigActivity : LocalVmActivity<AdminLockConfigVm>() {

    /**
     * Views are looked up lazily on first access, after the layout from getLayoutId has been set,
     * and are typed nullable so a missing id gives null instead of a crash.
     */
    val tbTitle: MyTitleBar? by lazy { findViewById(R.id.tb_title) }
    val llLockContainer: RoundLinearLayout? by lazy { findViewById(R.id.ll_lock_container) }
    val tvSave: RoundTextView? by lazy { findViewById(R.id.tvSave) }

    /**
     * Value labels of the two rows, captured in renderLockRows and rebound each time the rows are
     * rebuilt.
     */
    private var tvLockCountValue: TextView? = null
    private var tvLockTimeValue: TextView? = null

    /**
     * Null means the user has not yet confirmed a valid value; Save stays disabled until both are
     * set.
     */
    private var lockCount: Int? = null
    private var lockTime: Int? = null

    override fun getLayoutId() = R.layout.activity_admin_lock_config

    override fun initView() {
        tbTitle?.onTitleBarListener = object : OnTitleBarListener {
            override fun onLeftClick(titleBar: View?) {
                finish()
            }

            override fun onTitleClick(v: View?) {}

            override fun onRightClick(titleBar: View?) {}
        }

        tvSave?.setOnClickListener { saveLockConfig() }

        // The rows must exist before the display methods run, since those write to the labels
        // captured here; the button starts disabled because both values are still null.
        renderLockRows()
        updateSaveButtonState()
    }

    override fun initData() {
        // Only the three action names below are handled and others are ignored; a toast appears
        // only when the message is a String.
        mCurrentVM.mAction.observe(this) { action ->
            when (action.action) {
                "showToast" -> {
                    (action.message as? String)?.let { ToastUtils.showShort(it) }
                }
                "showWaitingDialog" -> {
                    showDialog(action.message as? String)
                }
                "dismissWaitingDialog" -> {
                    hideDialog()
                }
            }
        }
    }

    private fun renderLockRows() {
        // Clearing first keeps a repeated call from stacking duplicate rows.
        llLockContainer?.removeAllViews()
        // 锁定次数
        val row1 = LayoutInflater.from(this).inflate(R.layout.item_lock_config, llLockContainer, false)
        row1.findViewById<TextView>(R.id.tv_lock_title).text = getString(R.string.锁定次数)
        tvLockCountValue = row1.findViewById(R.id.tv_lock_value)
        // Value labels stay hidden until a value is confirmed.
        tvLockCountValue?.visibility = View.GONE
        row1.setOnClickListener { showLockCountInputDialog() }
        llLockContainer?.addView(row1)

        // 锁定时间
        val row2 = LayoutInflater.from(this).inflate(R.layout.item_lock_config, llLockContainer, false)
        row2.findViewById<TextView>(R.id.tv_lock_title).text = getString(R.string.锁定时间)
        tvLockTimeValue = row2.findViewById(R.id.tv_lock_value)
        tvLockTimeValue?.visibility = View.GONE
        row2.setOnClickListener { showLockTimeInputDialog() }
        llLockContainer?.addView(row2)
    }

    private fun updateLockCountDisplay() {
        val value = lockCount
        if (value == null) {
            tvLockCountValue?.text = ""
            tvLockCountValue?.visibility = View.GONE
        } else {
            tvLockCountValue?.text = getString(R.string.锁定次数值, value)
            tvLockCountValue?.visibility = View.VISIBLE
        }
        updateSaveButtonState()
    }

    private fun updateLockTimeDisplay() {
        val value = lockTime
        if (value == null) {
            tvLockTimeValue?.text = ""
            tvLockTimeValue?.visibility = View.GONE
        } else {
            tvLockTimeValue?.text = getString(R.string.锁定时间值, value)
            tvLockTimeValue?.visibility = View.VISIBLE
        }
        updateSaveButtonState()
    }

    private fun updateSaveButtonState() {
        // Both values are required; if either is missing, the button is disabled and dimmed to 40
        // percent opacity.
        val enabled = lockCount != null && lockTime != null
        tvSave?.isEnabled = enabled
        tvSave?.alpha = if (enabled) 1f else 0.4f
    }

    private fun showLockCountInputDialog() {
        // Prefills the current count, if any, and limits input to two digits, so 100 cannot be
        // typed; the range check below still applies.
        InputDialog.Builder(this)
            .setTitle(R.string.锁定次数)
            .setContent(lockCount?.toString() ?: "")
            .setHint(getString(R.string.锁定次数范围提示))
            .setInputType(InputType.TYPE_CLASS_NUMBER)
            .setMaxLength(2)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : InputDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    // Empty input gives null from toIntOrNull, so the range hint is shown and the
                    // stored value is left as it was.
                    val value = content.toIntOrNull()
                    if (value == null) {
                        ToastUtils.showShort(R.string.锁定次数范围提示)
                        return
                    }
                    // The accepted range is 5 to 10 inclusive: 4 is rejected with the hint, while
                    // 10 is stored and displayed.
                    if (value < 5 || value > 10) {
                        ToastUtils.showShort(R.string.锁定次数范围提示)
                        return
                    }
                    lockCount = value
                    updateLockCountDisplay()
                }
            })
            .show()
    }

    private fun showLockTimeInputDialog() {
        // Follows the count dialog's pattern, but allows up to four digits.
        InputDialog.Builder(this)
            .setTitle(R.string.锁定时间)
            .setContent(lockTime?.toString() ?: "")
            .setHint(getString(R.string.锁定时间范围提示))
            .setInputType(InputType.TYPE_CLASS_NUMBER)
            .setMaxLength(4)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : InputDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    val value = content.toIntOrNull()
                    if (value == null) {
                        ToastUtils.showShort(R.string.锁定时间范围提示)
                        return
                    }
                    // The accepted range is 600 to 3600 inclusive: 599 and 3601 are rejected and
                    // 600 is stored. Four digits allow 9999 to be typed, so this check is what
                    // enforces the upper bound.
                    if (value < 600 || value > 3600) {
                        ToastUtils.showShort(R.string.锁定时间范围提示)
                        return
                    }
                    lockTime = value
                    updateLockTimeDisplay()
                }
            })
            .show()
    }

    private fun saveLockConfig() {
        // Returns silently if either value is missing, as a second guard alongside the disabled
        // button.
        val count = lockCount ?: return
        val time = lockTime ?: return
        // The callback runs after the view model has dismissed its waiting dialog. On failure, the
        // returned message, or nothing when it is null, is appended to the localized failure text.
        mCurrentVM.requestSaveLockConfig(count, time) { success, message ->
            if (success) {
                ToastUtils.showShort(R.string.公共_保存成功)
                finish()
            } else {
                Timber.tag("SecurityUserInfo").w("保存锁定配置失败：$message")
                ToastUtils.showShort(getString(R.string.保存锁定配置失败) + (message ?: ""))
            }
        }
    }

    override fun dealLocalInfo(localEventBean: LocalEventBean) {
        // 当前页面无需处理本地事件
    }
}
