/*
 * Toggling the switch sets startDebug on RealTimeDebugVm and calls dealStartDebug; onDestroy does
 * the same with false. Each debugLog value is appended to an HTML buffer, rendered into the log
 * view, and scrolled to the bottom. The command button opens the command-debug page with the last
 * chosen CommandDebugBean. A returned bean with a non-empty modbusMessage is sent through
 * requestDebugCommand. mAction drives the waiting dialog and the toasts.
 */
package com.zallavia.local.ui.realtimedebug

import android.content.Intent
import android.text.Html
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.widget.view.SwitchButton
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.engineeringoption.module.RealTimeDebugVm
import com.zallavia.local.ui.realtimedebug.commanddebug.bean.CommandDebugBean

/**
 * 采集器实时调试：开关实时报文轮询，通过指令调试页组帧下发命令，显示收发记录
 */
@Route(path = RouteMrg.LOCAL_REAL_TIME_DEBUG)
class RealTimeDebugActivity : LocalVmActivity<RealTimeDebugVm>() {

    private val tvLog by lazy { findViewById<TextView>(R.id.tv_real_time_debug_log) }
    private val svLog by lazy { findViewById<ScrollView>(R.id.sv_real_time_debug) }
    /**
     * Last command returned by the command-debug page; it is passed back in when that page is
     * opened again.
     */
    private var command: CommandDebugBean? = null
    /**
     * Accumulated HTML log; the whole text view is re-rendered from this buffer on each new entry.
     */
    private val log = StringBuilder()

    override fun getLayoutId(): Int = R.layout.activity_local_real_time_debug_screen

    override fun initView() {
        findViewById<SwitchButton>(R.id.sb_real_time_debug)?.setOnCheckedChangeListener { _, checked ->
            mCurrentVM.startDebug = checked
            mCurrentVM.dealStartDebug()
        }
        setOnClickListener(R.id.tv_real_time_debug_command, R.id.tv_real_time_debug_clear)
    }

    override fun onClick(view: android.view.View) {
        when (view.id) {
            R.id.tv_real_time_debug_command -> RouteMrg.toCommandDebug(REQUEST_COMMAND, command)
            R.id.tv_real_time_debug_clear -> {
                // Both the buffer and the view are cleared. Clearing only the view would bring the
                // old lines back with the next entry.
                log.setLength(0)
                tvLog?.text = ""
            }
        }
    }

    override fun initData() {
        mCurrentVM.mAction.observe(this) {
            when (it.action) {
                "showWaitingDialog" -> showDialog(it.message as? String)
                "dismissWaitingDialog" -> hideDialog()
                "showToast" -> toast(it.message as? String)
            }
        }
        mCurrentVM.debugLog.observe(this) {
            // Entries are joined with <br/> because the buffer is rendered as HTML, where plain
            // newlines do not break lines; the first entry gets no separator.
            if (log.isNotEmpty()) log.append("<br/>")
            log.append(it)
            tvLog?.text = Html.fromHtml(log.toString())
            // Scrolls in a posted task, after the new text has been laid out, so fullScroll
            // reaches the real bottom.
            svLog?.post { svLog?.fullScroll(ScrollView.FOCUS_DOWN) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes and any result that is not RESULT_OK.
        if (requestCode != REQUEST_COMMAND || resultCode != RESULT_OK) return
        command = data?.getSerializableExtra("data") as? CommandDebugBean
        // An empty or missing modbusMessage still keeps the bean for the next opening but sends
        // nothing.
        command?.modbusMessage?.takeIf { it.isNotEmpty() }?.let { mCurrentVM.requestDebugCommand(it) }
    }

    override fun onDestroy() {
        // Switches polling off before super.onDestroy so it is not left running after the page is
        // gone.
        mCurrentVM.startDebug = false
        mCurrentVM.dealStartDebug()
        super.onDestroy()
    }

    companion object {
        /**
         * Request code that ties onActivityResult to the command-debug page.
         */
        private const val REQUEST_COMMAND = 1001
    }
}
