/*
 * Runs the protocol update page by redrawing its views from shared state held in
 * ProtocolDownloadUtil: checkState, hasNewInternationa, hasNewProtocol, progress, the last update
 * time and the auto-update flag. initData draws the first state and registers listener, and
 * onDestroy removes it. Every listener callback redraws through updateCheckState. The task-level
 * callbacks also close the waiting dialog, refresh the update time and show at most one toast,
 * controlled by the shared showToast flag. The button starts
 * ProtocolDownloadUtil.updateAllProtocol(true), or leaves the page while an update runs. Every
 * exit path resets finished states to NONE.
 */
package com.zallavia.local.ui.protocolmanager

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.zallavia.base.widget.CircularProgressBar
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.protocolmanager.module.ProtocolUpdateVm
import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.ui.selectmode.bean.LocalProtocolStatus
import com.zallavia.local.util.protocol.ProtocolDownloadUtil
import com.zallavia.local.util.protocol.listener.UpdateProtocolListener
import com.zallavia.main.util.ClickUtil

/**
 * The page is opened through ARouter with RouteMrg.PROTOCOL_UPDATE rather than by its class.
 */
@Route(path = RouteMrg.PROTOCOL_UPDATE)
class ProtocolUpdateActivity : LocalVmActivity<ProtocolUpdateVm>() {

    /**
     * All view fields are resolved lazily on first access, so none of them may be touched before
     * the activity's content view is set.
     */
    private val llUpdateTime by lazy { findViewById<LinearLayout>(R.id.ll_update_time) }
    private val tvUpdateTime by lazy { findViewById<TextView>(R.id.tv_update_time) }
    private val llAutoUpdate by lazy { findViewById<LinearLayout>(R.id.llAutoUpdate) }
    /**
     * This ImageView acts as a checkbox: its tag holds the Boolean selected state, and its image
     * is swapped between the selected and unselected icons.
     */
    private val cbAutoUpdate by lazy { findViewById<ImageView>(R.id.cbAutoUpdate) }

    private val llStatus by lazy { findViewById<LinearLayout>(R.id.ll_status) }
    private val ivConfigUpdateStatus by lazy { findViewById<ImageView>(R.id.iv_config_update_status) }
    private val tvConfigUpdateStatus by lazy { findViewById<TextView>(R.id.tv_config_update_status) }
    private val ivProtocolUpdateStatus by lazy { findViewById<ImageView>(R.id.iv_protocol_update_status) }
    private val tvProtocolUpdateStatus by lazy { findViewById<TextView>(R.id.tv_protocol_update_status) }
    private val rlProgress by lazy { findViewById<RelativeLayout>(R.id.rl_progress) }
    private val progressBar by lazy { findViewById<CircularProgressBar>(R.id.progress_bar) }
    private val tvProgressBar by lazy { findViewById<TextView>(R.id.tv_progress_bar) }
    private val tvProgressBarUnit by lazy { findViewById<TextView>(R.id.tv_progress_bar_unit) }
    private val ivProgressBar by lazy { findViewById<ImageView>(R.id.iv_progress_bar) }
    private val tvProgressBarState by lazy { findViewById<TextView>(R.id.tv_progress_bar_state) }
    private val btnState by lazy { findViewById<Button>(R.id.btn_state) }

    /**
     * The callbacks ignore their arguments and redraw from ProtocolDownloadUtil state instead, so
     * that shared state must already be updated when each callback fires.
     */
    val listener = object : UpdateProtocolListener {
        override fun updatingTranslation() {
            updateCheckState()
            // The dialog is hidden on the UI thread 200 ms after the redraw, not at once.
            ThreadUtils.runOnUiThreadDelayed({ hideDialog() }, 200)
        }

        override fun updateTranslationSuccess() {
            updateCheckState()
            ThreadUtils.runOnUiThreadDelayed({ hideDialog() }, 200)
        }

        override fun noNeedupdateTranslation() {
            updateCheckState()
            ThreadUtils.runOnUiThreadDelayed({ hideDialog() }, 200)
        }

        override fun updateTranslationFail() {
            updateCheckState()
            ThreadUtils.runOnUiThreadDelayed({ hideDialog() }, 200)
        }

        // Per-item and per-list info callbacks only redraw and leave the waiting dialog open.
        override fun updateItemLocotolInfoSuccess(localProtocol: LocalProtocol) {
            updateCheckState()
        }

        override fun updateItemLocotolInfoFail(localProtocol: LocalProtocol) {
            updateCheckState()
        }

        override fun noNeedUpdateLocotolInfo() {
            updateCheckState()
        }

        override fun updateLocotolInfoSuccess() {
            updateCheckState()
        }

        override fun updateLocotolInfoFail() {
            updateCheckState()
        }

        // The noNetwork flag only chooses the toast text (network failure versus update failure).
        // The rest of the handling is the same as the other task-level endings.
        override fun updateLocotolTaskFail(noNetwork: Boolean) {
            // showToast is a shared one-shot flag. Clearing it after the first toast keeps later
            // callbacks silent until other code sets it again.
            if (ProtocolDownloadUtil.showToast) {
                if (noNetwork) {
                    ToastUtils.showShort(R.string.联网失败)
                } else {
                    ToastUtils.showShort(R.string.更新失败)
                }
                ProtocolDownloadUtil.showToast = false
            }
            updateCheckState()
            ThreadUtils.runOnUiThreadDelayed({ hideDialog() }, 200)
            // The update time is re-read after each task-level ending, so the "last update" row
            // reflects the finished task.
            refreshUpdateTime()
        }

        override fun updateLocotolTaskSuccess() {
            if (ProtocolDownloadUtil.showToast) {
                ToastUtils.showShort(R.string.协议更新_更新成功)
                ProtocolDownloadUtil.showToast = false
            }
            updateCheckState()
            ThreadUtils.runOnUiThreadDelayed({ hideDialog() }, 200)
            refreshUpdateTime()
        }

        // Finding nothing to update shows the same success toast as a real update.
        override fun noNeedUpdateLocotolTask() {
            if (ProtocolDownloadUtil.showToast) {
                ToastUtils.showShort(R.string.协议更新_更新成功)
                ProtocolDownloadUtil.showToast = false
            }
            updateCheckState()
            ThreadUtils.runOnUiThreadDelayed({ hideDialog() }, 200)
            refreshUpdateTime()
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_protocol_update

    override fun initView() {
        // While an update is running the button just leaves the page; otherwise it starts a full update
        ClickUtil.applySingleDebouncing(btnState) {
            // The click is debounced. While UPDATING the button is hidden by updateCheckState, so
            // the finish branch runs only if the button was clicked before the redraw hid it.
            if (ProtocolDownloadUtil.checkState == LocalProtocolStatus.UPDATING) {
                finish()
            } else {
                // The wait dialog opens before the update starts. One of the listener's
                // dialog-hiding callbacks closes it, 200 ms after that callback fires.
                showDialog(null)
                ProtocolDownloadUtil.updateAllProtocol(true)
            }
        }
        ClickUtil.applySingleDebouncing(llAutoUpdate) {
            // A missing tag counts as unselected. Example: tag true gives oldIsSelected true, so
            // isSelected becomes false, the unselected icon is shown and false is saved.
            val oldIsSelected = if (cbAutoUpdate?.tag != null) cbAutoUpdate!!.tag as Boolean else false
            val isSelected = !oldIsSelected
            cbAutoUpdate?.tag = isSelected
            if (oldIsSelected) {
                cbAutoUpdate?.setImageResource(R.drawable.icon_kcq_weixuanzhong)
            } else {
                cbAutoUpdate?.setImageResource(R.drawable.icon_kcq_xuanzhong)
            }
            // The new choice is persisted through ProtocolDownloadUtil, which initData reads back
            // with isAutoUpdate on the next visit.
            ProtocolDownloadUtil.saveAutoUpdate(isSelected)
        }
    }

    /**
     * The toolbar back button, system back and the back key all call resetUpdateState before the
     * default handling.
     */
    override fun onLeftClick(view: View) {
        resetUpdateState()
        super.onLeftClick(view)
    }

    override fun onBackPressed() {
        resetUpdateState()
        super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The reset runs only for a back key event whose action is ACTION_UP. The event is then
        // always passed to the superclass unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
            if (event.action == KeyEvent.ACTION_UP) {
                resetUpdateState()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    // Finished states go back to NONE when the page is left
    private fun resetUpdateState() {
        // Only the three finished states are cleared. UPDATING and WAIT_UPDATE survive leaving the
        // page, so a running or pending update shows the same state when the page is reopened.
        when (ProtocolDownloadUtil.checkState) {
            LocalProtocolStatus.NO_NEED_UPDATE,
            LocalProtocolStatus.UPDATE_SUCCESS,
            LocalProtocolStatus.UPDATE_FAIL
                -> {
                ProtocolDownloadUtil.checkState = LocalProtocolStatus.NONE
            }
            else -> {}
        }
    }

    /**
     * The order matters: the checkbox is set from the saved flag, VM actions are observed, the
     * page is drawn from current state, and only then is the listener attached for later changes.
     */
    override fun initData() {
        val isAllow = ProtocolDownloadUtil.isAutoUpdate()
        cbAutoUpdate?.tag = isAllow
        if (isAllow) {
            cbAutoUpdate?.setImageResource(R.drawable.icon_kcq_xuanzhong)
        } else {
            cbAutoUpdate?.setImageResource(R.drawable.icon_kcq_weixuanzhong)
        }

        // The view model signals through action names. "startWaiting" opens the dialog with its
        // message, or with null if the message is not a String. "stopWaiting" closes it, and any
        // other action is ignored.
        mCurrentVM.mAction.observe(this) {
            when (it.action) {
                "startWaiting" -> {
                    showDialog(it.message as? String)
                }
                "stopWaiting" -> {
                    hideDialog()
                }
            }
        }
        refreshUpdateTime()
        updateCheckState()
        ProtocolDownloadUtil.addProtocolListener(listener)
    }

    /**
     * The stored time is in milliseconds. Any value above zero is formatted by TimeUtils and
     * shown; zero or below hides the whole row.
     */
    private fun refreshUpdateTime() {
        val updateTime = ProtocolDownloadUtil.getUpdateTime()
        if (updateTime > 0) {
            llUpdateTime?.visibility = View.VISIBLE
            tvUpdateTime?.text = "${getString(R.string.上一次更新时间)}：${TimeUtils.millis2String(updateTime)}"
        } else {
            llUpdateTime?.visibility = View.GONE
        }
    }

    /**
     * checkState picks which block is visible: the status rows (llStatus) or the progress area
     * (rlProgress). It also sets the button text and whether the auto-update row, button and
     * update time show. States outside the listed cases leave every view as it was.
     */
    private fun updateCheckState() {
        when (ProtocolDownloadUtil.checkState) {
            // WAIT_UPDATE and NO_NEED_UPDATE draw the same layout: status rows shown, progress
            // hidden, and an update button.
            LocalProtocolStatus.WAIT_UPDATE -> {
                btnState?.text = getString(R.string.立即更新)
                llStatus?.visibility = View.VISIBLE
                rlProgress?.visibility = View.GONE
                refreshUpdateStatueTip()
                llAutoUpdate?.visibility =  View.VISIBLE
                btnState?.visibility = View.VISIBLE
                tvUpdateTime?.visibility = View.VISIBLE
            }
            LocalProtocolStatus.NONE -> {
                rlProgress?.visibility = View.GONE
                refreshUpdateStatueTip()
                btnState?.text = getString(R.string.立即更新)
                llStatus?.visibility = View.VISIBLE
                btnState?.visibility = View.VISIBLE
                llAutoUpdate?.visibility =  View.VISIBLE

                // The progress views are filled with the current progress even though rlProgress
                // is GONE in this state, so they stay hidden here.
                tvProgressBarState?.text = getString(R.string.资源更新中请稍候)
                tvProgressBarState?.setTextColor(ContextCompat.getColor(mContext, R.color.kh_neutral_color_black_141e32))
                val progress = ProtocolDownloadUtil.getProgress()
                progressBar?.setProgress(progress.toFloat())
                tvProgressBar?.text = "$progress"
                tvProgressBar?.visibility = View.VISIBLE
                tvProgressBarUnit?.visibility = View.VISIBLE
                progressBar?.visibility = View.VISIBLE
                ivProgressBar?.visibility = View.GONE
                tvUpdateTime?.visibility = View.VISIBLE
            }
            LocalProtocolStatus.NO_NEED_UPDATE -> {
                btnState?.text = getString(R.string.立即更新)
                llStatus?.visibility = View.VISIBLE
                rlProgress?.visibility = View.GONE
                refreshUpdateStatueTip()
                llAutoUpdate?.visibility =  View.VISIBLE
                btnState?.visibility = View.VISIBLE
                tvUpdateTime?.visibility = View.VISIBLE
            }
            // UPDATE_SUCCESS draws the same layout as NONE: status rows visible and prefilled but
            // hidden progress.
            LocalProtocolStatus.UPDATE_SUCCESS -> {
                btnState?.text = getString(R.string.立即更新)
                llStatus?.visibility = View.VISIBLE
                rlProgress?.visibility = View.GONE
                refreshUpdateStatueTip()
                llAutoUpdate?.visibility =  View.VISIBLE
                btnState?.visibility = View.VISIBLE
                tvProgressBarState?.text = getString(R.string.资源更新中请稍候)
                tvProgressBarState?.setTextColor(ContextCompat.getColor(mContext, R.color.kh_neutral_color_black_141e32))

                val progress = ProtocolDownloadUtil.getProgress()
                progressBar?.setProgress(progress.toFloat())
                tvProgressBar?.text = "$progress"
                tvProgressBar?.visibility = View.VISIBLE
                tvProgressBarUnit?.visibility = View.VISIBLE
                progressBar?.visibility = View.VISIBLE
                ivProgressBar?.visibility = View.GONE
                tvUpdateTime?.visibility = View.VISIBLE
            }
            // On failure the status rows are swapped for the progress area. There the number and
            // bar are hidden, the failure icon and red text are shown, and the button offers a
            // retry.
            LocalProtocolStatus.UPDATE_FAIL -> {
                btnState?.text = getString(R.string.重试)
                llStatus?.visibility = View.GONE
                rlProgress?.visibility = View.VISIBLE
                refreshUpdateStatueTip()
                llAutoUpdate?.visibility =  View.VISIBLE
                btnState?.visibility = View.VISIBLE
                tvProgressBarState?.text = getString(R.string.资源更新失败请稍候重试)
                tvProgressBarState?.setTextColor(ContextCompat.getColor(mContext, R.color.kh_sub_color_red_f46262))
                progressBar?.setProgress(0f)
                tvProgressBar?.text = "100"
                tvProgressBar?.visibility = View.GONE
                tvProgressBarUnit?.visibility = View.GONE
                // INVISIBLE, unlike GONE, keeps the bar's space in the layout while ivProgressBar
                // is shown.
                progressBar?.visibility = View.INVISIBLE
                ivProgressBar?.visibility = View.VISIBLE
                tvUpdateTime?.visibility = View.GONE
            }
            // During an update the button, the auto-update toggle and the update time are hidden,
            // so the update cannot be restarted from this page.
            LocalProtocolStatus.UPDATING -> {
                btnState?.text = getString(R.string.立即更新)
                llStatus?.visibility = View.GONE
                rlProgress?.visibility = View.VISIBLE
                llAutoUpdate?.visibility =  View.GONE
                btnState?.visibility = View.GONE

                var progress = ProtocolDownloadUtil.getProgress()
                progressBar?.setProgress(progress.toFloat())
                // The state text gets a download counter appended. Example: index 3 and protocol
                // size 10 give the waiting text followed by "(3/10)".
                tvProgressBarState?.text = """${getString(R.string.资源更新中请稍候)}(${ProtocolDownloadUtil.getCurrentDownloadIndex()}/${ProtocolDownloadUtil.getProtocolSize()})"""
                tvProgressBarState?.setTextColor(ContextCompat.getColor(mContext, R.color.kh_neutral_color_black_141e32))

                tvProgressBar?.text = "$progress"
                tvProgressBar?.visibility = View.VISIBLE
                tvProgressBarUnit?.visibility = View.VISIBLE
                progressBar?.visibility = View.VISIBLE
                ivProgressBar?.visibility = View.GONE
                tvUpdateTime?.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Two rows use the same mapping, one from hasNewInternationa and one from hasNewProtocol.
     * WAIT_UPDATE and UPDATE_FAIL both show the pending-update icon. NO_NEED_UPDATE and
     * UPDATE_SUCCESS show the updated icon. NONE and every other value, UPDATING included, show
     * the pending-check icon.
     */
    private fun refreshUpdateStatueTip() {
        when(ProtocolDownloadUtil.hasNewInternationa) {
            LocalProtocolStatus.WAIT_UPDATE -> {
                ivConfigUpdateStatus?.setImageResource(R.drawable.icon_bdq_zygl_daigengxin)
                tvConfigUpdateStatus?.text = getString(R.string.待更新)
            }
            LocalProtocolStatus.NO_NEED_UPDATE, LocalProtocolStatus.UPDATE_SUCCESS -> {
                ivConfigUpdateStatus?.setImageResource(R.drawable.icon_dlsq_pzcg)
                tvConfigUpdateStatus?.text = getString(R.string.已更新)
            }
            LocalProtocolStatus.UPDATE_FAIL -> {
                ivConfigUpdateStatus?.setImageResource(R.drawable.icon_bdq_zygl_daigengxin)
                tvConfigUpdateStatus?.text = getString(R.string.待更新)
            }
            LocalProtocolStatus.NONE -> {
                ivConfigUpdateStatus?.setImageResource(R.drawable.icon_bdq_zygl_daijiance)
                tvConfigUpdateStatus?.text = getString(R.string.待检测)
            }
            else -> {
                ivConfigUpdateStatus?.setImageResource(R.drawable.icon_bdq_zygl_daijiance)
                tvConfigUpdateStatus?.text = getString(R.string.待检测)
            }
        }
        when(ProtocolDownloadUtil.hasNewProtocol) {
            LocalProtocolStatus.WAIT_UPDATE -> {
                ivProtocolUpdateStatus?.setImageResource(R.drawable.icon_bdq_zygl_daigengxin)
                tvProtocolUpdateStatus?.text = getString(R.string.待更新)
            }
            LocalProtocolStatus.NO_NEED_UPDATE, LocalProtocolStatus.UPDATE_SUCCESS -> {
                ivProtocolUpdateStatus?.setImageResource(R.drawable.icon_dlsq_pzcg)
                tvProtocolUpdateStatus?.text = getString(R.string.已更新)
            }
            LocalProtocolStatus.UPDATE_FAIL -> {
                ivProtocolUpdateStatus?.setImageResource(R.drawable.icon_bdq_zygl_daigengxin)
                tvProtocolUpdateStatus?.text = getString(R.string.待更新)
            }
            LocalProtocolStatus.NONE -> {
                ivProtocolUpdateStatus?.setImageResource(R.drawable.icon_bdq_zygl_daijiance)
                tvProtocolUpdateStatus?.text = getString(R.string.待检测)
            }
            else -> {
                ivProtocolUpdateStatus?.setImageResource(R.drawable.icon_bdq_zygl_daijiance)
                tvProtocolUpdateStatus?.text = getString(R.string.待检测)
            }
        }
    }

    /**
     * The listener is removed before the superclass teardown, so later update callbacks no longer
     * reach this destroyed page's views.
     */
    override fun onDestroy() {
        ProtocolDownloadUtil.removeProtocolListener(listener)
        super.onDestroy()
    }

}
