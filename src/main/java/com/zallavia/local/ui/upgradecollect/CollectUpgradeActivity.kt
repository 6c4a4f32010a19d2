/*
 * Screen for upgrading a collector from a local firmware file: the user picks a file, the view
 * model validates it, and the device's upgrade status is checked before anything is sent. The
 * start button only sets startUpgrade and re-queries status; the deviceBean observer then switches
 * the layout to progress mode and launches the upgrade exactly once. The upgradeBean observer
 * drives two progress bars and a result panel. When collector progress reaches 100%, a one-second
 * timer counts the wait, pauses on Wi-Fi loss, and asks every 300 seconds whether to keep waiting.
 * startUpgrade also blocks leaving the screen until success, failure or a cancelled timeout.
 */
package com.zallavia.local.ui.upgradecollect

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
import com.zallavia.local.ui.selectmode.module.CollectUpgradeVm
import com.zallavia.local.ui.upgrade.adapter.UpgrateAdapter
import com.zallavia.local.ui.upgrade.util.upgrade.UpgradeErrorType
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeType
import com.zallavia.local.ui.upgradecollect.util.CollectUpgradeUtil
import com.zallavia.local.util.FileUtils
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.main.util.ClickUtil
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Registered with ARouter under the local collect-upgrade route, so it is opened by path.
 */
@Route(path = RouteMrg.LOCAL_COLLECT_UPGRADE)
class CollectUpgradeActivity : LocalVmActivity<CollectUpgradeVm>() {

    /**
     * Log tag used for the chosen file path.
     */
    val TAG = "File_Upgrade"
    /**
     * Each view is looked up once, on first access, and typed nullable, so every UI update below
     * uses safe calls and does nothing if the id is absent from the layout.
     */
    val tvSn by lazy<TextView?> { findViewById(R.id.tvSn) }
    val tvModel by lazy<TextView?> { findViewById(R.id.tvModel) }
    val llSelectFile by lazy<LinearLayout?> { findViewById(R.id.llSelectFile) }
    val ivSelectFile by lazy<ImageView?> { findViewById(R.id.ivSelectFile) }
    val tvSelectFileName by lazy<TextView?> { findViewById(R.id.tvSelectFileName) }
    val tvStartUpgrade by lazy<TextView?> { findViewById(R.id.tvStartUpgrade) }
    val rvContent by lazy<RecyclerView?> { findViewById(R.id.rvContent) }
    val tvSelectFileTitle by lazy<TextView?> { findViewById(R.id.tvSelectFileTitle) }
    val ivFileHead by lazy<ImageView?> { findViewById(R.id.ivFileHead) }
    val tvFileProgress by lazy<TextView?> { findViewById(R.id.tvFileProgress) }
    val pbFileProgress by lazy<ProgressBar?> { findViewById(R.id.pbFileProgress) }
    val ivCollectHead by lazy<ImageView?> { findViewById(R.id.ivCollectHead) }
    val tvCollectProgress by lazy<TextView?> { findViewById(R.id.tvCollectProgress) }
    val pbCollectProgress by lazy<ProgressBar?> { findViewById(R.id.pbCollectProgress) }
    val tvInverterProgress by lazy<TextView?> { findViewById(R.id.tvInverterProgress) }
    val llUpgradeResult by lazy<LinearLayout?> { findViewById(R.id.llUpgradeResult) }
    val ivUpgradeResult by lazy<ImageView?> { findViewById(R.id.ivUpgradeResult) }
    val tvUpgradeResult by lazy<TextView?> { findViewById(R.id.tvUpgradeResult) }
    val tvUpgradeReason by lazy<TextView?> { findViewById(R.id.tvUpgradeReason) }
    val llProgress by lazy<LinearLayout?> { findViewById(R.id.llProgress) }

    /**
     * Holds the upgrade event log; created in initView and filled only while showUpdateLog is
     * true.
     */
    var adapter: UpgrateAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_local_collect_upgrade

    /**
     * Keeps the screen on while this window is visible, so a long upgrade is not interrupted by
     * the display sleeping.
     */
    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Debounced so repeated taps do not open several pickers or send several start requests.
        ClickUtil.applySingleDebouncing(llSelectFile) {
            toSelectFile()
        }
        ClickUtil.applySingleDebouncing(tvStartUpgrade) {
            prStartUpgrade()
        }
        adapter = UpgrateAdapter(mContext)
        rvContent?.adapter = adapter
        // Outside debug builds the log list is hidden, but entries are still added to the adapter.
        if (!AppConfig.isDebug()) rvContent?.visibility = View.GONE
        ivUpgradeResult?.setImageResource(R.drawable.icon_bdq_xiazai_n)
        tvUpgradeResult?.text = getString(R.string.升级_升级结果)
    }

    /**
     * Set only when a picked file passes checkFile, and cleared when a later pick fails.
     */
    var filePath: String? = null
    /**
     * Doubles as a once-only guard for mCurrentVM.startUpgrade and as the switch that lets upgrade
     * events into the log list.
     */
    var showUpdateLog: Boolean = false
    /**
     * True from a valid start request until success, failure or a cancelled timeout dialog; while
     * true, back navigation is refused.
     */
    var startUpgrade: Boolean = false
    /**
     * While an upgrade runs, back is swallowed with a toast; otherwise the log flag is reset and
     * the upgrade utility is stopped before the screen closes.
     */
    override fun onBackPressed() {
        if (startUpgrade) {
            toast(R.string.升级_升级退出提示)
            return
        }
        showUpdateLog = false
        CollectUpgradeUtil.stopUpgrade()
        super.onBackPressed()
    }

    /**
     * Same rule as onBackPressed, applied to the toolbar's left button.
     */
    override fun onLeftClick(view: View) {
        if (startUpgrade) {
            toast(R.string.升级_升级退出提示)
            return
        }
        showUpdateLog = false
        CollectUpgradeUtil.stopUpgrade()
        super.onLeftClick(view)
    }

    /**
     * Does not start the upgrade itself: after the file is re-validated it asks for the device
     * status, and the deviceBean observer starts the upgrade once it sees startUpgrade set and the
     * device idle.
     */
    private fun prStartUpgrade() {
        if (TextUtils.isEmpty(filePath)) {
            toast(R.string.升级_请选择升级文件)
            return
        }
        val fileCheck = mCurrentVM.checkFile(filePath)
        if (!fileCheck) {
            val errorTip = mCurrentVM.getFileErrorTip(filePath)
            toast(errorTip)
            return
        }
        mCurrentVM.requestUpgradeStatus()
        startUpgrade = true
    }

    private fun hideStartUpgradeView() {
        tvStartUpgrade?.visibility = View.GONE
        llSelectFile?.visibility = View.GONE
    }

    /**
     * Opens the system document picker for any MIME type, limited to openable documents.
     */
    private fun toSelectFile() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        startActivityForResult(intent, object : BaseActivity.OnActivityCallback {

            // A cancelled picker returns no data or no URI, and the previous selection is kept.
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                if (data == null) return
                val uri = data.data
                if (uri == null) {
                    return
                }
                // Converts the content URI to a file-system path, because checkFile and
                // startUpgrade work on paths.
                val realPath = FileUtils.getRealPath(mContext, uri)
                Timber.tag(TAG).d("文件: $realPath")
                // On a valid file, the folder icon and file name are shown; on an invalid one, the
                // error tip is shown and the selection is reset to the empty add state.
                if (mCurrentVM.checkFile(realPath)) {
                    val fileName = com.blankj.utilcode.util.FileUtils.getFileName(realPath)
                    ivSelectFile?.setImageResource(R.drawable.icon_sjq_wenjianjia)
                    tvSelectFileName?.visibility = View.VISIBLE
                    tvSelectFileName?.text = "" + fileName
                    filePath = realPath
                } else {
                    val fileTip = mCurrentVM.getFileErrorTip(realPath)
                    toast(fileTip)
                    filePath = null
                    ivSelectFile?.setImageResource(R.drawable.icon_bdq_tianjia)
                    tvSelectFileName?.visibility = View.GONE
                    tvSelectFileName?.text = ""
                }
            }

        })
    }

    /**
     * Shows the connected device's serial and version, then wires the three view-model streams
     * before the first status request at the end.
     */
    override fun initData() {
        tvSn?.text = DeviceUtil.deviceBean?.sn ?: ""
        tvModel?.text = DeviceUtil.deviceBean?.version ?: ""
        // Maps view-model action strings to dialog calls; any other action string is ignored.
        mCurrentVM.mAction.observe(this) {
            when (it.action) {
                "showCheckUpgrade" -> showDialog(it.message as? String, false)

                "showWaitingDialog" -> showDialog(it.message as? String)

                "dismissWaitingDialog" -> hideDialog()
            }
        }

        // A null status means the device could not be read, so the screen closes. isUpdate means
        // an upgrade is already running on the device. Otherwise the device is idle.
        mCurrentVM.deviceBean.observe(this) {
            if (it == null) {
                toast(R.string.未获取到升级状态请检查设备是否工作正常)
                finish()
            } else if (it.isUpdate) {
                ivUpgradeResult?.setImageResource(R.drawable.icon_bdq_xiazai_n)
                tvUpgradeResult?.text = getString(R.string.升级_升级结果)
                showUpdateErrorDialog(
                    getString(R.string.升级_升级中),
                    getString(R.string.采集器正在升级中是否查看升级进度),
                    true,
                )
            } else {
                // Only a start request turns an idle status into an upgrade, so the initial status
                // check on opening changes nothing here.
                if (startUpgrade) {
                    tvSelectFileTitle?.text = getString(R.string.升级_升级进度)
                    llSelectFile?.visibility = View.GONE
                    tvStartUpgrade?.visibility = View.GONE
                    llProgress?.visibility = View.VISIBLE
                    // Repeated status emissions must not launch a second upgrade. filePath is
                    // non-null here because prStartUpgrade returns early when it is empty.
                    if (!showUpdateLog) {
                        showUpdateLog = true
                        adapter?.setData(null)
                        mCurrentVM.startUpgrade(filePath!!)
                    }
                }
            }
        }

        // Each event updates the matching progress section, then may be prepended to the log.
        mCurrentVM.upgradeBean.observe(this) {
            // The failure reason is hidden on every event and shown again only by a failure that
            // carries a message.
            tvUpgradeReason?.visibility = View.GONE
            when (it.type) {
                UpgradeType.FILE_PROGRESS -> {
                    // The message is parsed as a decimal and truncated, so "57.8" moves the bar to
                    // 57 while the label still reads "57.8%".
                    val paseProgress = NumberUtil.parseDouble(it.message).toInt()
                    tvFileProgress?.text = it.message + "%"
                    pbFileProgress?.progress = (paseProgress)
                    if (paseProgress >= 100) {
                        ivFileHead?.setImageResource(R.drawable.icon_bdq_chenggong)
                    }
                }

                // Clearing startUpgrade allows the user to leave again, and the wait timer is
                // cancelled.
                UpgradeType.UPGRADE_FAIL -> {
                    startUpgrade = false
                    tvUpgradeResult?.text = getString(R.string.升级_设备升级失败)
                    tvUpgradeResult?.setTextColor(ContextCompat.getColor(this, R.color.kh_price_color_3))
                    if (!TextUtils.isEmpty(it.message)) {
                        tvUpgradeReason?.text = it.message ?: ""
                        tvUpgradeReason?.visibility = View.VISIBLE
                        llUpgradeResult?.gravity = Gravity.TOP
                    }
                    ivUpgradeResult?.setImageResource(R.drawable.icon_bdq_shibai)
                    singleTask?.let { task -> ThreadUtils.cancel(task) }
                }

                // Success forces both stages to 100% and cancels the timer.
                UpgradeType.UPGRADE_SUCCESS -> {
                    startUpgrade = false
                    tvFileProgress?.text = "100%"
                    pbFileProgress?.progress = (100)
                    ivFileHead?.setImageResource(R.drawable.icon_bdq_chenggong)
                    tvCollectProgress?.text = "100%"
                    pbCollectProgress?.progress = (100)
                    ivCollectHead?.setImageResource(R.drawable.icon_bdq_chenggong)
                    // If the wait counter never ticked, it shows 1s instead of staying blank.
                    if (second <= 0) {
                        tvInverterProgress?.text = "1s"
                    }
                    ivUpgradeResult?.setImageResource(R.drawable.icon_bdq_chenggong)
                    tvUpgradeResult?.text = getString(R.string.升级_设备升级成功)
                    tvUpgradeResult?.setTextColor(ContextCompat.getColor(this, R.color.kh_price_color_6))
                    llUpgradeResult?.gravity = Gravity.CENTER_VERTICAL
                    singleTask?.let { task -> ThreadUtils.cancel(task) }
                }

                // Collector progress implies the file transfer has finished, so the file stage is
                // forced to 100%.
                UpgradeType.COLLECT_PROGRESS -> {
                    tvFileProgress?.text = "100%"
                    pbFileProgress?.progress = (100)
                    ivFileHead?.setImageResource(R.drawable.icon_bdq_chenggong)
                    val paseProgress = NumberUtil.parseDouble(it.message).toInt()
                    // Progress only moves forward: with the bar at 60, a "55" event is ignored.
                    // The first time 100 is accepted, the wait timer starts.
                    if (paseProgress > (pbCollectProgress?.progress ?: 0)) {
                        tvCollectProgress?.text = it.message + "%"
                        pbCollectProgress?.progress = (paseProgress)
                        if (paseProgress >= 100) {
                            startTimeCounter()
                        }
                    }
                    // The collector icon turns to success on any event of 100 or more, even one
                    // the bar ignored.
                    if (paseProgress >= 100) {
                        ivCollectHead?.setImageResource(R.drawable.icon_bdq_chenggong)
                    }
                }

                else -> {}
            }
            // Index 0 keeps the newest event at the top of the list.
            if (showUpdateLog) {
                adapter?.addItem(0, it)
            }
        }
        // Initial status check; with startUpgrade still false, the observer only reacts to a null
        // status or an upgrade already running.
        mCurrentVM.requestUpgradeStatus()
    }

    /**
     * Seconds waited since collector progress reached 100%; once it is at least 1,
     * startTimeCounter will not start a second timer.
     */
    var second: Int = 0
    var singleTask: ThreadUtils.SimpleTask<Int>? = null
    var timeOutDialog: BaseDialog? = null

    /**
     * Starts a task that runs every second on a cached thread pool, replacing any task created
     * earlier whose counter had not yet ticked.
     */
    private fun startTimeCounter() {
        try {
            if (second >= 1) return
            if (singleTask?.isCanceled != true) {
                singleTask?.cancel()
            }
            singleTask = object : ThreadUtils.SimpleTask<Int>() {
                // Returns the current count on every run; onSuccess writes it as "Ns".
                override fun doInBackground(): Int {
                    // Counting pauses while the timeout dialog is open.
                    if (timeOutDialog?.isShowing == true) return second
                    // Counting also pauses while the view model reports the Wi-Fi as disconnected.
                    if (mCurrentVM.wifiDisconnect.value != true) {
                        // Every 300 seconds ask whether to keep waiting for the device
                        if (second > 0 && second % 300 == 0) {
                            ThreadUtils.runOnUiThread { showTimeOutDialog() }
                        } else {
                            second++
                        }
                    }
                    return second
                }

                override fun onSuccess(result: Int?) {
                    tvInverterProgress?.text = result.toString() + "s"
                }
            }
            ThreadUtils.executeByCachedAtFixRate(singleTask, 1L, TimeUnit.SECONDS)
        } catch (_: Exception) {
        }
    }

    /**
     * Any earlier timeout dialog is dismissed first, so ticks posted before the first dialog
     * appeared leave only one on screen.
     */
    private fun showTimeOutDialog() {
        timeOutDialog?.dismiss()
        // The placeholder is filled with 300, matching the interval checked in doInBackground.
        var string: String? = StringUtils.getString(R.string.设备升级时间已超过xx1秒是否继续监听升级状态)
        timeOutDialog = MessageDialog.Builder(this)
            .setMessage(string?.replace("[xx1]", "300"))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setCanceledOnTouchOutside(false)
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Moving the count off the multiple of 300 lets the next tick resume counting,
                    // e.g. 300 becomes 301.
                    second++
                    dialog?.dismiss()
                }

                // Giving up ends the upgrade state, writes a multi-line failure text with error
                // code 10104 and three suggestions into the result header, and stops the timer.
                override fun onCancel(dialog: BaseDialog?) {
                    try {
                        startUpgrade = false
                        string = StringUtils.getString(R.string.升级状态异常)
                        string += "：" + StringUtils.getString(R.string.升级时间过长)
                        string += "（" + UpgradeErrorType.ERROR_TYPE_10104 + "）" + "\n" + StringUtils.getString(R.string.处理建议)
                        string += "：\n\t1." + StringUtils.getString(R.string.请拔插采集器或者重新上电后查看设备版本信息是否变更)
                        string += ";\n\t2." + StringUtils.getString(R.string.请拔插采集器或者重新上电后再试)
                        string += ";\n\t3." + StringUtils.getString(R.string.请检查采集器版本是否为最新版本)
                        string += ";"
                        string += "\n\n*" + StringUtils.getString(R.string.如果问题未解决请联系厂家) + "。"
                        tvUpgradeResult?.text = string
                        ivUpgradeResult?.setImageResource(R.drawable.icon_bdq_shibai)
                        singleTask?.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            .create()
        timeOutDialog?.show()
    }

    var updateErrorDialog: BaseDialog? = null
    /**
     * Replaces any dialog of this kind already shown. The listener receives showLog and this
     * activity.
     */
    private fun showUpdateErrorDialog(title: String? = null, tip: String, showLog: Boolean = false) {
        updateErrorDialog?.dismiss()
        updateErrorDialog = MessageDialog.Builder(this).setTitle(title).setMessage(tip)
            .setConfirm(getString(R.string.弹窗_确定)).setCancel(getString(R.string.弹窗_取消))
            .setListener(
                UpdateErrorDialogListener(
                    showLog,
                    this,
                ),
            ).create()
        updateErrorDialog?.show()
    }

    /**
     * Local device events first close any waiting dialog, then go to the view model as Wi-Fi info.
     */
    override fun dealLocalInfo(event: LocalEventBean) {

        hideDialog()

        mCurrentVM.dealWifiInfo(event)
    }

    /**
     * Cancels the repeating timer so it stops counting after the screen is gone, and closes the
     * status dialog before the window is destroyed.
     */
    override fun onDestroy() {
        if (singleTask?.isCanceled != true) {
            singleTask?.cancel()
        }
        updateErrorDialog?.dismiss()
        super.onDestroy()
    }

}
