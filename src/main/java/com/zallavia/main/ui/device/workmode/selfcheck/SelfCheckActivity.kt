/*
 * Runs one device's remote self check from start to report. Depending on the startNow extra, it
 * either starts a check at once or first asks for the current state. Each answer from the view
 * model comes back as an action and passes through show, which stores the state, relabels the
 * screen and, while the check runs, schedules the next status request. A running check that turns
 * finished opens the report by itself and closes this screen.
 */
package com.zallavia.main.ui.device.workmode.selfcheck

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.util.ClickUtil

/**
 * Starts a remote self check of one device, polls its state and opens the report when it is done.
 */
class SelfCheckActivity : AppVmActivity<SelfCheckVm>() {

    companion object {
        /**
         * Milliseconds between status requests while a check is running.
         */
        const val POLL_MS = 3000L

        /**
         * Only deviceId, sn and startNow are read here, but openReport forwards all of the extras
         * to the report screen.
         */
        fun start(context: Context, deviceType: Int, type: String?, sn: String?, model: String?, deviceId: Long, startNow: Boolean) {
            context.startActivity(Intent(context, SelfCheckActivity::class.java).apply {
                putExtra("deviceType", deviceType)
                putExtra("type", type)
                putExtra("sn", sn)
                putExtra("model", model)
                putExtra("deviceId", deviceId)
                putExtra("startNow", startNow)
            })
        }
    }

    private val tvSn by lazy { findViewById<AppCompatTextView>(R.id.tv_self_check_sn) }
    private val tvState by lazy { findViewById<AppCompatTextView>(R.id.tv_self_check_state) }
    private val tvStart by lazy { findViewById<AppCompatTextView>(R.id.tv_self_check_start) }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The answer to this request comes back through the action observer, not as a result here.
     */
    private val poll = Runnable { mCurrentVM.getSelfCheckStatue(this, this, mDeviceId) }
    private var mDeviceId = 0L
    /**
     * State last passed to show, and -1 until the first answer arrives.
     */
    private var state = -1

    override fun getLayoutId(): Int = R.layout.activity_self_check

    override fun initView() {
        mDeviceId = intent.getLongExtra("deviceId", 0)
        tvSn?.text = "${getString(R.string.设备自检_逆变器)} : ${intent.getStringExtra("sn") ?: ""}"
        ClickUtil.applySingleDebouncing(tvStart) {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            // A finished check opens its report directly, without the confirm dialog.
            if (state == 2) {
                openReport()
                return@applySingleDebouncing
            }
            MessageDialog.Builder(this)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.自检_确认发起自检))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        mCurrentVM.startSelfCheck(this@SelfCheckActivity, this@SelfCheckActivity, mDeviceId)
                    }
                }).show()
        }
    }

    private fun openReport() {
        startActivity(Intent(this, SelfCheckReportActivity::class.java).putExtras(intent))
        finish()
    }

    private fun show(newState: Int) {
        state = newState
        tvState?.text = getString(when (newState) {
            0 -> R.string.自检_未自检
            1 -> R.string.自检_自检中
            2 -> R.string.自检_自检成功
            3 -> R.string.自检_自检失败
            else -> R.string.自检_未知状态
        })
        tvStart?.visibility = if (newState == 1) View.GONE else View.VISIBLE
        tvStart?.text = getString(when (newState) {
            2 -> R.string.自检_查看报告
            3 -> R.string.自检_重新自检
            else -> R.string.自检_开始自检
        })
        // Each answer of 1 schedules one more request. So after a start, answers of 1 and then 2
        // make two requests, and the second one opens the report.
        if (newState == 1) handler.postDelayed(poll, POLL_MS)
    }

    override fun initData() {
        mCurrentVM.action.observe(this) {
            // A finished answer opens the report at once only if the previous state was running. A
            // message that is not an Int shows as state -1.
            when (it.action) {
                "showToast" -> ToastUtils.showShort(it.msg.toString())
                "start_self_check_success" -> show(1)
                "get_self_check_statue" -> if (state == 1 && it.msg == 2) openReport() else show(it.msg as? Int ?: -1)
            }
        }
        if (intent.getBooleanExtra("startNow", false)) {
            mCurrentVM.startSelfCheck(this, this, mDeviceId)
        } else {
            mCurrentVM.getSelfCheckStatue(this, this, mDeviceId)
        }
    }

    override fun onDestroy() {
        // Drops any pending poll so no request is made once the screen is gone.
        handler.removeCallbacks(poll)
        super.onDestroy()
    }
}
