/*
 * Drives a device firmware upgrade from one screen, feeding the progress views from an upgrade
 * view model that it observes. The user picks a file through the system document picker, and the
 * file is checked before it is kept. Pressing start checks the file again and asks for the device
 * status. The deviceBean observer then switches to the progress layout and calls startUpgrade on
 * the view model. The upgradeBean observer advances the file and collector bars and shows the
 * final result, and a once-per-second task counts the wait after the collector reaches 100%. The
 * flags startUpgrade, upgrading and showUpdateLog are shared by the observers, dialogs and back
 * handling, and they decide which branch each callback takes.
 */
package com.zallavia.local.ui.upgrade

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.other.AppConfig
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.selectmode.module.DeviceUpgradeVm
import com.zallavia.local.ui.upgrade.action.DeviceUpgradeAction
import com.zallavia.local.ui.upgrade.adapter.UpgrateAdapter
import com.zallavia.local.ui.upgrade.util.upgrade.UpgradeErrorType
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeBean
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeType
import com.zallavia.local.util.FileUtils
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.main.util.ClickUtil
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Screen reached through the router path; all views are looked up lazily and nullable, so every UI
 * call goes through safe calls.
 */
@Route(path = RouteMrg.LOCAL_DEVICE_UPGRADE)
class DeviceUpgradeActivity : LocalVmActivity<DeviceUpgradeVm>() {
    /**
     * Log tag used by Timber when the picked file path is logged.
     */
    val TAG = "File_Upgrade"
    val tvSn: TextView? by lazy { findViewById(R.id.tvSn) }
    val tvModel: TextView? by lazy { findViewById(R.id.tvModel) }
    val ivDevice: ImageView? by lazy { findViewById(R.id.ivDevice) }
    val llSelectFile: LinearLayout? by lazy { findViewById(R.id.llSelectFile) }
    val ivSelectFile: ImageView? by lazy { findViewById(R.id.ivSelectFile) }
    val tvSelectFileName: TextView? by lazy { findViewById(R.id.tvSelectFileName) }
    val tvStartUpgrade: TextView? by lazy { findViewById(R.id.tvStartUpgrade) }

    val rvContent: RecyclerView? by lazy { findViewById(R.id.rvContent) }

    val tvSelectFileTitle: TextView? by lazy { findViewById(R.id.tvSelectFileTitle) }
    val ivFileHead: ImageView? by lazy { findViewById(R.id.ivFileHead) }
    val tvFileProgress: TextView? by lazy { findViewById(R.id.tvFileProgress) }
    val pbFileProgress: ProgressBar? by lazy { findViewById(R.id.pbFileProgress) }
    val ivCollectHead: ImageView? by lazy { findViewById(R.id.ivCollectHead) }
    val tvCollectProgress: TextView? by lazy { findViewById(R.id.tvCollectProgress) }
    val pbCollectProgress: ProgressBar? by lazy { findViewById(R.id.pbCollectProgress) }
    val tvInverterProgress: TextView? by lazy { findViewById(R.id.tvInverterProgress) }
    val llUpgradeResult: LinearLayout? by lazy { findViewById(R.id.llUpgradeResult) }
    val ivUpgradeResult: ImageView? by lazy { findViewById(R.id.ivUpgradeResult) }
    val tvUpgradeResult: TextView? by lazy { findViewById(R.id.tvUpgradeResult) }
    val llProgress: LinearLayout? by lazy { findViewById(R.id.llProgress) }

    val tvUpgradeReason: TextView? by lazy { findViewById(R.id.tvUpgradeReason) }

    /**
     * Repeating timer task created by startTimeCounter; it is cancelled on success, failure, a
     * timeout cancel, leaving and destroy.
     */
    var singleTask: ThreadUtils.SimpleTask<Int>? = null
    var updateErrorDialog: BaseDialog? = null
    var filePath: String? = null

    /**
     * Gates the one-time startUpgrade call and the adding of log rows; back navigation resets it.
     */
    var showUpdateLog: Boolean = false
    /**
     * Set when a checked file is submitted and cleared on success, failure or a timeout cancel;
     * while set and the progress layout is showing, back navigation is blocked.
     */
    var startUpgrade: Boolean = false
    /**
     * Becomes true on the first progress event and suppresses the "device already upgrading"
     * dialog in the deviceBean observer.
     */
    var upgrading: Boolean = false
    var adapter: UpgrateAdapter? = null

    /**
     * Elapsed seconds shown as the inverter wait; the timer increments it, and both dialog confirm
     * handlers bump it by one.
     */
    var second = 0
    var timeOutDialog: BaseDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_local_device_upgrade
    }

    override fun initView() {
        // Keeps the screen on so the upgrade is not interrupted by the display sleeping.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //设置屏幕常亮

        //选择文件
        ClickUtil.applySingleDebouncing(llSelectFile) { toSelectFile() }

        //开始升级
        ClickUtil.applySingleDebouncing(tvStartUpgrade) { prStartUpgrade() }

        //Rv初始化
        adapter = UpgrateAdapter(mContext)
        // The log list shows UpgradeBean events with the newest first; see the upgradeBean
        // observer.
        rvContent?.setAdapter(adapter)
        //是否显示升级日志
        if (!AppConfig.isDebug()) {
            // INVISIBLE rather than GONE, so the list keeps its layout space in release builds.
            rvContent?.setVisibility(View.INVISIBLE)
        }
    }

    override fun onBackPressed() {
        // The file picker is hidden only once the progress layout is shown, so leaving is blocked
        // just while an upgrade is actually running.
        if (startUpgrade && llSelectFile?.visibility == View.GONE) {
            toast(R.string.升级_升级退出提示)
            return
        }
        // Clearing this lets a new screen session call startUpgrade again.
        showUpdateLog = false
        super.onBackPressed()
    }

    override fun onLeftClick(view: View) {
        // Same exit guard as onBackPressed, applied to the title bar's left button.
        if (startUpgrade && llSelectFile?.visibility == View.GONE) {
            toast(R.string.升级_升级退出提示)
            return
        }
        showUpdateLog = false
        super.onLeftClick(view)
    }

    /**
     * 开始升级
     */
    private fun prStartUpgrade() {
        // Covers both null and empty, for example when a picked file failed its check and filePath
        // was reset.
        if (TextUtils.isEmpty(filePath)) {
            toast(R.string.升级_请选择升级文件)
            return
        }
        //校验文件
        if (mCurrentVM.checkFile(filePath)) {
            // Does not start the upgrade directly; the deviceBean observer calls startUpgrade once
            // the status shows the device is not already upgrading and startUpgrade is true.
            mCurrentVM.requestUpgradeStatus()
            startUpgrade = true
            // Resets the flag so a status reporting isUpdate before any progress arrives still
            // brings up the "already upgrading" dialog.
            upgrading = false
        } else {
            val tip: String? = mCurrentVM.getFileErrorTip(filePath)
            tip.isNullOrEmpty()
            toast(tip)
        }
    }

    private fun hideStartUpgradeView() {
        tvStartUpgrade?.setVisibility(View.GONE)
        llSelectFile?.setVisibility(View.GONE)
    }

    private fun toSelectFile() {
        val intent: Intent?
        intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                data?.data?.apply {
                    // Turns the returned content Uri into a file path that checkFile and
                    // startUpgrade work with.
                    val path: String? = FileUtils.getRealPath(mContext, this)
                    Timber.tag(TAG).d("文件: $path")
                    if (mCurrentVM.checkFile(path)) {
                        val name = com.blankj.utilcode.util.FileUtils.getFileName(path)
                        ivSelectFile?.setImageResource(R.drawable.icon_sjq_wenjianjia)
                        tvSelectFileName?.setVisibility(View.VISIBLE)
                        tvSelectFileName?.setText("" + name)
                        // Stored only after the check passes, so prStartUpgrade never sees a path
                        // that failed validation here.
                        filePath = path
                    } else {
                        val tip: String? = mCurrentVM.getFileErrorTip(path)
                        tip?.isNullOrEmpty()
                        toast(tip)
                        // An invalid pick also clears any earlier valid selection and restores the
                        // empty picker icon.
                        filePath = null
                        ivSelectFile?.setImageResource(R.drawable.icon_bdq_tianjia)
                        tvSelectFileName?.setVisibility(View.GONE)
                        tvSelectFileName?.setText("")
                    }
                }
            }
        })

    }

    override fun initData() {
        // Header info comes from ProtocolUtil, independent of the view model.
        tvSn?.setText(ProtocolUtil.getSn())
        tvModel?.setText("" + ProtocolUtil.getModel())
        ivDevice?.setImageResource(ProtocolUtil.getDeviceIconResuource())
        if (ProtocolUtil.showDeviceImg()) {
            ivDevice?.setVisibility(View.VISIBLE)
        } else {
            ivDevice?.setVisibility(View.GONE)
        }

        // Maps view-model action strings to loading dialogs; unknown actions are ignored.
        mCurrentVM.mAction.observe(this, Observer { deviceUpgradeAction: DeviceUpgradeAction ->
            when (deviceUpgradeAction.action) {
                "showCheckUpgrade" -> showDialog(deviceUpgradeAction.message as? String, false)
                "showWaitingDialog" -> showDialog(deviceUpgradeAction.message as? String)
                "dismissWaitingDialog" -> hideDialog()
            }
        })

        //设备信息变化
        mCurrentVM.deviceBean.observe(this, Observer { deviceBean: DeviceBean? ->
            if (deviceBean == null) {
                // A missing status on first load closes the screen; once an upgrade was submitted,
                // a null is ignored so the progress view stays.
                if (!startUpgrade) {
                    toast(R.string.无法获取到设备升级状态请稍后重试)
                    finish()
                }
            } else {
                if (deviceBean.isUpdate) {
                    // Offers to watch an upgrade that is already running; once progress events
                    // arrive, upgrading is true and the dialog is no longer shown.
                    if (!upgrading) {
                        val title = this.getString(R.string.升级_升级中)
                        val tip = this.getString(R.string.升级_设备正在升级中是否查看升级进度)
                        showUpdateErrorDialog(title, tip, true)
                    }
                } else {
                    // Reached after prStartUpgrade's status request returns a device that is not
                    // upgrading.
                    if (startUpgrade) {
                        tvSelectFileTitle?.text = this.getString(R.string.升级_升级进度)
                        llSelectFile?.setVisibility(View.GONE)
                        tvStartUpgrade?.setVisibility(View.GONE)
                        llProgress?.setVisibility(View.VISIBLE)
                        // deviceBean can emit several times, and this guard makes the upgrade
                        // start once, first clearing old log rows; filePath was checked non-empty
                        // in prStartUpgrade.
                        if (!showUpdateLog) {
                            showUpdateLog = true
                            adapter?.run {
                                setData(null)
                            }
                            mCurrentVM.startUpgrade(filePath!!)
                        }

                    }
                }
            }
        })
        //升级进度变化
        mCurrentVM.upgradeBean.observe(this, Observer { upgradeBean: UpgradeBean? ->
            upgrading = true

            // Hidden on every event and shown again only for a failure that carries a message.
            tvUpgradeReason?.setVisibility(View.GONE)

            val type: UpgradeType = upgradeBean!!.type
            when (type) {
                UpgradeType.FILE_PROGRESS -> {
                    //升级文件
                    val fileProgress = NumberUtil.parseDouble(upgradeBean.message).toInt()
                    tvFileProgress?.setText("$fileProgress%")
                    pbFileProgress?.setProgress(fileProgress)
                    if (fileProgress >= 100) {
                        ivFileHead?.setImageResource(R.drawable.icon_bdq_chenggong)
                    }
                }
                UpgradeType.COLLECT_PROGRESS -> {
                    //采集器升级
                    val progress = NumberUtil.parseDouble(upgradeBean.message).toInt()
                    // Only forward movement is drawn: with the bar at 40, a late "35" is skipped,
                    // and "100" updates the bar and starts the wait timer.
                    if (progress > (pbCollectProgress?.getProgress() ?: 0)) {
                        tvCollectProgress?.setText("$progress%")
                        pbCollectProgress?.setProgress(progress)
                        if (progress >= 100) {
                            // Once the bar holds 100, later values are never greater, so this
                            // branch runs once per bar fill; startTimeCounter also returns early
                            // once second is at least 1.
                            startTimeCounter()
                        }
                    }
                    // Any collector progress means the file stage is over, so the file bar is
                    // forced to 100% even if its last event was lower.
                    if (progress > 0) {
                        tvFileProgress?.setText("100%")
                        pbFileProgress?.setProgress(100)
                        ivFileHead?.setImageResource(R.drawable.icon_bdq_chenggong)
                    }
                    if (progress >= 100) {
                        ivCollectHead?.setImageResource(R.drawable.icon_bdq_chenggong)
                    }
                }
                // Success fills both stages regardless of earlier events, so a success event
                // arriving without progress events still shows a complete view.
                UpgradeType.UPGRADE_SUCCESS -> {
                    startUpgrade = false
                    //升级成功
                    tvFileProgress?.setText("100%")
                    pbFileProgress?.setProgress(100)
                    ivFileHead?.setImageResource(R.drawable.icon_bdq_chenggong)
                    tvCollectProgress?.setText("100%")
                    pbCollectProgress?.setProgress(100)
                    ivCollectHead?.setImageResource(R.drawable.icon_bdq_chenggong)
                    // If the wait timer never ran, "1s" is shown rather than a zero value.
                    if (second <= 0) {
                        tvInverterProgress?.setText("1s")
                    }
                    ivUpgradeResult?.setImageResource(R.drawable.icon_bdq_chenggong)
                    tvUpgradeResult?.setText(this.getString(R.string.升级_设备升级成功))
                    tvUpgradeResult?.setTextColor(ContextCompat.getColor(this, R.color.kh_price_color_6))
                    llUpgradeResult?.setGravity(Gravity.CENTER_VERTICAL)
                    // Stops the wait counter so the displayed seconds freeze at the final value.
                    if (singleTask != null) {
                        ThreadUtils.cancel(singleTask)
                    }
                }
                UpgradeType.UPGRADE_FAIL -> {
                    //升级失败
                    startUpgrade = false
                    tvUpgradeResult?.setText(this.getString(R.string.升级_设备升级失败))
                    tvUpgradeResult?.setTextColor(ContextCompat.getColor(this, R.color.kh_price_color_3))
                    // With a reason present, the result row aligns to the top so the multi-line
                    // reason text lines up.
                    if (!TextUtils.isEmpty(upgradeBean.message)) {
                        tvUpgradeReason?.setText(upgradeBean.message ?: "")
                        tvUpgradeReason?.setVisibility(View.VISIBLE)
                        llUpgradeResult?.setGravity(Gravity.TOP)
                    }
                    ivUpgradeResult?.setImageResource(R.drawable.icon_bdq_shibai)
                    if (singleTask != null) {
                        ThreadUtils.cancel(singleTask)
                    }
                }
                else -> {}
            }
            // Newest event goes to position 0; nothing is logged before the upgrade was started
            // from this screen.
            if (showUpdateLog) {
                adapter?.run {
                    adapter?.addItem(0, upgradeBean)
                }
            }
        })
        // The observers are registered before this request, so any value it posts reaches them.
        mCurrentVM.requestUpgradeStatus()
    }

    private fun startTimeCounter() {
        // A second value of 1 or more means counting already began, so repeated collector 100%
        // events (or a prior dialog confirm) do not restart it from zero.
        if (second >= 1) {
            return
        }
        if (singleTask != null) {
            ThreadUtils.cancel(singleTask)
        }
        // Runs every second on a cached pool; each tick returns the current count and onSuccess
        // writes it to the inverter progress text.
        singleTask = object : ThreadUtils.SimpleTask<Int>() {
            override fun doInBackground(): Int {
                val showLoading = timeOutDialog != null && timeOutDialog!!.isShowing
                // Counting pauses while the timeout question is open, so the tick returns the
                // value unchanged.
                if (showLoading) {
                    return second
                } else {
                    val disConnect: Boolean? = mCurrentVM.wifiDisconnect.value
                    // Ticks also pause while the view model reports Wi-Fi as disconnected; null
                    // counts as connected.
                    if (disConnect != true) {
                        // 每满1800秒询问是否继续监听
                        if (second > 0 && second % 1800 == 0) {
                            // At 1800 the counter stops rising and the dialog is posted;
                            // showTimeOutDialog dismisses any earlier instance, and confirming
                            // bumps second to 1801 so the next ticks resume counting until 3600.
                            runOnUiThread { showTimeOutDialog() }
                        } else {
                            second++
                        }
                    }
                    return second
                }
            }

            override fun onSuccess(result: Int?) {
                // Shows elapsed seconds, for example "65s" after 65 counted ticks.
                tvInverterProgress?.setText(result.toString() + "s")
            }
        }
        ThreadUtils.executeByCachedAtFixRate(singleTask, 1, TimeUnit.SECONDS)
    }

    /**
     * showLog true is used for the "device already upgrading" question, and false for a plain
     * confirm that leaves the screen.
     */
    private inner class UpdateErrorDialogListener(val showLog: Boolean = false) :
        MessageDialog.OnListener {
        override fun onConfirm(dialog: BaseDialog?) {
            if (showLog) {
                // Staying to watch just dismisses; the increment also makes a later
                // startTimeCounter call return early.
                second++
                dialog?.dismiss()
                return
            }
            // Stops the wait counter before closing so the task does not keep running after
            // finish.
            if (singleTask != null) {
                ThreadUtils.cancel(singleTask)
                singleTask = null
            }
            dialog?.dismiss()
            finish()
        }

        override fun onCancel(dialog: BaseDialog?) {
            if (showLog) {
                try {
                    // Clearing the flag lets the user leave with back navigation after abandoning
                    // the wait.
                    startUpgrade = false
                    val sb = StringBuilder()
                    // Builds the timeout failure text: the reason with error code 10104, then
                    // three numbered suggestions and a closing note.
                    sb.append(StringUtils.getString(R.string.升级状态异常))
                        .append("：")
                        .append(StringUtils.getString(R.string.升级时间过长))
                        .append("（")
                        .append(UpgradeErrorType.ERROR_TYPE_10104)
                        .append("）\n")
                    sb.append(StringUtils.getString(R.string.处理建议)).append("：\n")
                        .append("\t1.").append(StringUtils.getString(R.string.请拔插采集器或者重新上电后查看设备版本信息是否变更))
                        .append(";\n")
                        .append("\t2.").append(StringUtils.getString(R.string.请拔插采集器或者重新上电后再试))
                        .append(";\n")
                        .append("\t3.").append(StringUtils.getString(R.string.请检查采集器版本是否为最新版本))
                        .append(";\n\n*").append(StringUtils.getString(R.string.如果问题未解决请联系厂家))
                        .append("。")

                    tvUpgradeResult?.setText(sb.toString())
                    ivUpgradeResult?.setImageResource(R.drawable.icon_bdq_shibai)
                    if (singleTask != null) {
                        // Nulled after cancel so onDestroy and later checks skip it.
                        singleTask?.cancel()
                        singleTask = null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Asks whether to keep waiting after each 1800 counted seconds; the tick task stays paused
     * while this dialog is showing.
     */
    private fun showTimeOutDialog() {
        if (timeOutDialog != null) {
            timeOutDialog?.dismiss()
        }
        timeOutDialog = MessageDialog.Builder(this)
            .setMessage(
                StringUtils.getString(R.string.设备升级时间已超过xx1秒是否继续监听升级状态)
                    .replace("[xx1]", 1800.toString())
            )
            .setConfirm(this.getString(R.string.弹窗_确定))
            .setCancel(this.getString(R.string.弹窗_取消))
            // 点击对话框外部不关闭
            .setCanceledOnTouchOutside(false)
            .setListener(object :
                MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Moves the count off the exact multiple of 1800 so the next tick increments
                    // instead of posting the dialog again.
                    second++
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    try {
                        // Abandoning the wait ends the upgrade session so back navigation is
                        // allowed.
                        startUpgrade = false
                        val sb = StringBuilder()
                        sb.append(StringUtils.getString(R.string.升级状态异常))
                            .append("：")
                            .append(StringUtils.getString(R.string.升级时间过长))
                            .append("（")
                            .append(UpgradeErrorType.ERROR_TYPE_10104)
                            .append("）\n")
                        sb.append(StringUtils.getString(R.string.处理建议)).append("：\n")
                            .append("\t1.")
                            .append(StringUtils.getString(R.string.请拔插采集器或者重新上电后查看设备版本信息是否变更))
                            .append(";\n")
                            .append("\t2.").append(StringUtils.getString(R.string.请拔插采集器或者重新上电后再试))
                            .append(";\n")
                            .append("\t3.").append(StringUtils.getString(R.string.请检查采集器版本是否为最新版本))
                            .append(";\n\n*")
                            .append(StringUtils.getString(R.string.如果问题未解决请联系厂家)).append("。")

                        tvUpgradeResult?.setText(sb.toString())
                        ivUpgradeResult?.setImageResource(R.drawable.icon_bdq_shibai)
                        if (singleTask != null) {
                            // Stops the counter; the reference is kept, so startTimeCounter would
                            // cancel it again before creating a new task.
                            singleTask?.cancel()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            .create()
        if (timeOutDialog != null) {
            timeOutDialog?.show()
        }
    }

    /**
     * Replaces any open error dialog rather than stacking a second one; the listener's showLog
     * decides what confirm and cancel do.
     */
    private fun showUpdateErrorDialog(title: String? = null, tip: String, showLog: Boolean = false) {
        if (updateErrorDialog != null) {
            updateErrorDialog?.dismiss()
        }
        updateErrorDialog = MessageDialog.Builder(this)
            .setTitle(title)
            .setMessage(tip)
            .setConfirm(this.getString(R.string.弹窗_确定))
            .setCancel(this.getString(R.string.弹窗_取消))
            // 点击对话框外部不关闭
            .setCanceledOnTouchOutside(false)
            .setListener(UpdateErrorDialogListener(showLog))
            .create()
        if (updateErrorDialog != null) {
            updateErrorDialog?.show()
        }
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        // Closes any loading dialog before handing the local event to the view model.
        hideDialog()
        mCurrentVM.dealWifiInfo(event)
    }

    /**
     * Cancels the repeating task and dismisses the error dialog before the activity is torn down,
     * so neither outlives the window.
     */
    override fun onDestroy() {
        if (singleTask != null) {
            ThreadUtils.cancel(singleTask)
        }
        if (updateErrorDialog != null) {
            updateErrorDialog?.dismiss()
        }
        super.onDestroy()
    }
}
