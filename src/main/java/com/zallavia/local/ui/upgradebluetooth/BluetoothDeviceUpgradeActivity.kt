/*
 * Runs a device firmware upgrade from a file the user picks. The view model checks the file, asks
 * whether the device is already upgrading, then starts or resumes the upgrade and posts progress
 * events. prStartUpgrade sets upgrading and requests the status. The deviceBean observer then
 * either offers to watch an upgrade already running or starts one with filePath. The upgradeBean
 * observer updates the broadcast frame, file progress, success and failure views, plus a
 * newest-first log. After file progress reaches 100, a once-per-second counter runs until success,
 * failure, cancelling the timeout dialog or destroy.
 */
package com.zallavia.local.ui.upgradebluetooth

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
import com.zallavia.local.ui.selectmode.module.BluetoothDeviceUpgradeVm
import com.zallavia.local.ui.upgrade.action.DeviceUpgradeAction
import com.zallavia.local.ui.upgrade.adapter.UpgrateAdapter
import com.zallavia.local.ui.upgrade.util.upgrade.UpgradeErrorType
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeType
import com.zallavia.local.util.FileUtils
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.main.util.ClickUtil
import java.util.concurrent.TimeUnit
import timber.log.Timber

@Route(path = RouteMrg.LOCAL_DEVICE_UPGRADE_BLUETOOTH)
class BluetoothDeviceUpgradeActivity : LocalVmActivity<BluetoothDeviceUpgradeVm>() {

    /**
     * Timber tag used when logging the path of the chosen file.
     */
    val TAG = "File_Upgrade"

    /**
     * Views are looked up on first use; findViewById returns null when the id is missing from the
     * layout, so every access goes through ?.
     */
    val tvSn: TextView? by lazy { findViewById(R.id.tvSn) }
    val tvModel: TextView? by lazy { findViewById(R.id.tvModel) }
    val ivDevice: ImageView? by lazy { findViewById(R.id.ivDevice) }

    val llSelectFile: LinearLayout? by lazy { findViewById(R.id.llSelectFile) }
    val ivSelectFile: ImageView? by lazy { findViewById(R.id.ivSelectFile) }
    val tvSelectFileName: TextView? by lazy { findViewById(R.id.tvSelectFileName) }

    /**
     * Set to done when a BROADCAST_FRAME message parses to 1, otherwise to failure.
     */
    val tvBroadcastFrame: TextView? by lazy { findViewById(R.id.tvBroadcastFrame) }

    val tvStartUpgrade: TextView? by lazy { findViewById(R.id.tvStartUpgrade) }
    val rvContent: RecyclerView? by lazy { findViewById(R.id.rvContent) }

    val tvSelectFileTitle: TextView? by lazy { findViewById(R.id.tvSelectFileTitle) }
    val ivFileHead: ImageView? by lazy { findViewById(R.id.ivFileHead) }
    val tvFileProgress: TextView? by lazy { findViewById(R.id.tvFileProgress) }
    val pbFileProgress: ProgressBar? by lazy { findViewById(R.id.pbFileProgress) }
    /**
     * Shows the seconds counted by startTimeCounter after the file transfer reaches 100%.
     */
    val tvInverterProgress: TextView? by lazy { findViewById(R.id.tvInverterProgress) }
    val llUpgradeResult: LinearLayout? by lazy { findViewById(R.id.llUpgradeResult) }
    val ivUpgradeResult: ImageView? by lazy { findViewById(R.id.ivUpgradeResult) }
    val tvUpgradeResult: TextView? by lazy { findViewById(R.id.tvUpgradeResult) }
    val tvUpgradeReason: TextView? by lazy { findViewById(R.id.tvUpgradeReason) }

    /**
     * Stays hidden until an upgrade starts or the user agrees to watch one already in progress.
     */
    val llProgress: LinearLayout? by lazy { findViewById(R.id.llProgress) }


    var adapter: UpgrateAdapter? = null
    /**
     * Set only after checkFile accepts a picked file; a rejected pick leaves the earlier value in
     * place.
     */
    var filePath: String? = null

    /**
     * Elapsed seconds since file progress reached 100; startTimeCounter also uses it to avoid
     * restarting the counter.
     */
    var second = 0
    /**
     * Repeating timer task, cancelled on success, on failure, when the timeout dialog is cancelled
     * and in onDestroy.
     */
    var singleTask: ThreadUtils.SimpleTask<Int>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_local_device_upgrade_bluetooth
    }

    override fun initView() {
        //设置是常亮模式
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ClickUtil.applySingleDebouncing(
            llSelectFile
        ) { toSelectFile() }
        ClickUtil.applySingleDebouncing(
            tvStartUpgrade
        ) { prStartUpgrade() }
        adapter = UpgrateAdapter(mContext)
        rvContent?.adapter = adapter
        // Outside debug builds the log list is still filled but kept invisible; INVISIBLE, unlike
        // GONE, keeps its space in the layout.
        if (!AppConfig.isDebug()) {
            rvContent?.visibility = View.INVISIBLE
        }
    }

    /**
     * True from the start request (or from agreeing to watch) until success, failure or timeout
     * cancel; while set, both back exits only show a toast.
     */
    private var upgrading = false
    /**
     * Gates adding upgrade events to the log list; back and left-click exits reset it.
     */
    var showUpdateLog = false
    override fun onBackPressed() {
        if (upgrading) {
            toast(R.string.升级_升级退出提示)
            return
        }
        showUpdateLog = false
        super.onBackPressed()
    }

    override fun onLeftClick(view: View) {
        if (upgrading) {
            toast(R.string.升级_升级退出提示)
            return
        }
        showUpdateLog = false
        super.onLeftClick(view)
    }

    /**
     * Does not start the upgrade itself: the status reply reaches the deviceBean observer, which
     * starts only when upgrading is true and the device reports no upgrade in progress.
     */
    private fun prStartUpgrade() {
        if(TextUtils.isEmpty(filePath)){
            toast(R.string.升级_请选择升级文件)
            return
        }
        upgrading = true
        mCurrentVM.requestUpgradeStatus()
    }

    private fun hideStartUpgradeView() {
        tvStartUpgrade?.visibility = View.GONE
        llSelectFile?.visibility = View.GONE
    }

    /**
     * Opens the system document picker for any MIME type; the returned Uri is turned into a file
     * path before the view model validates it.
     */
    private fun toSelectFile() {
        val fileIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE)
        fileIntent.setType("*/*")
        startActivityForResult(fileIntent, object : BaseActivity.OnActivityCallback {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                if (data != null) {
                    val uri = data.data
                    if (uri != null) {
                        val path = uri.let { FileUtils.getRealPath(mContext, it) }
                        Timber.tag(TAG).d("文件: $path")
                        // Only an accepted file updates the label and filePath; a rejected one
                        // shows the view model's error text instead.
                        if(mCurrentVM.checkFile(path)){
                            //文件正确
                            val fileName = com.blankj.utilcode.util.FileUtils.getFileName(path)
                            ivSelectFile?.setImageResource(R.drawable.icon_sjq_wenjianjia)
                            tvSelectFileName?.visibility = View.VISIBLE
                            tvSelectFileName?.text = fileName
                            filePath = path
                        }else{
                            toast(mCurrentVM.getFileErrorTip(path))
                        }
                    }
                }
            }
        })
    }

    override fun initData() {
        tvSn?.text = ProtocolUtil.getSn()
        tvModel?.text = "${ProtocolUtil.getModel()}"
        ivDevice?.setImageResource(ProtocolUtil.getDeviceIconResuource())
        if (ProtocolUtil.showDeviceImg()) {
            ivDevice?.visibility = View.VISIBLE
        } else {
            ivDevice?.visibility = View.GONE
        }

        // Maps action names from the view model to the waiting dialog; the check-upgrade variant
        // passes false as the second showDialog argument.
        mCurrentVM.mAction.observe(this, object : Observer<DeviceUpgradeAction> {
            override fun onChanged(action: DeviceUpgradeAction) {
                when (action.action) {
                    "showWaitingDialog" -> this@BluetoothDeviceUpgradeActivity.showDialog(action.message as? String)
                    "dismissWaitingDialog" -> this@BluetoothDeviceUpgradeActivity.hideDialog()
                    "showCheckUpgrade" -> this@BluetoothDeviceUpgradeActivity.showDialog(action.message as? String,false)
                }
            }
        })

        // Null means no status was received, so the screen closes. The initial status query at the
        // end of initData also lands here; with upgrading false and an idle device nothing
        // happens, and the user must pick a file first.
        mCurrentVM.deviceBean.observe(this) { deviceBean ->
            if (deviceBean == null) {
                toast(R.string.未获取到升级状态请检查设备是否工作正常)
                finish()
            } else {
                if (deviceBean.isUpdate) {
                    //正在升级中
                    showUpdateErrorDialog(getString(R.string.升级_升级中), getString(R.string.升级_设备正在升级中是否查看升级进度))
                } else {
                    //未升级，直接开启升级
                    if (upgrading) {
                        tvSelectFileTitle?.text = getString(R.string.升级_升级进度)
                        llSelectFile?.visibility = View.GONE
                        tvStartUpgrade?.visibility = View.GONE
                        llProgress?.visibility = View.VISIBLE
                        showUpdateLog = true
                        // Clears entries from any earlier run before the new upgrade posts events.
                        adapter?.setData(null)
                        // Uses the path that prStartUpgrade required to be non-empty before
                        // setting upgrading.
                        mCurrentVM.startUpgrade(filePath!!)
                    }
                }
            }
        }

        // The reason text is hidden on every event, so it stays visible only until the next event
        // after a failure.
        mCurrentVM.upgradeBean.observe(this) { upgradeBean ->
            tvUpgradeReason?.visibility = View.GONE
            when (upgradeBean.type) {
                UpgradeType.BROADCAST_FRAME -> {
                    if (NumberUtil.parseInt(upgradeBean.message) == 1) {
                        tvBroadcastFrame?.text = getString(R.string.公共_完成)
                    } else {
                        tvBroadcastFrame?.text = getString(R.string.失败)
                    }
                }

                UpgradeType.FILE_PROGRESS -> {
                    tvFileProgress?.text = "${upgradeBean.message}%"
                    // The message is parsed as a double and truncated, so "99.6" gives 99 and the
                    // counter waits for a value of at least 100.
                    val progress = NumberUtil.parseDouble(upgradeBean.message).toInt()
                    pbFileProgress?.progress = progress
                    if (progress >= 100) {
                        startTimeCounter()
                    }
                    if (progress >= 100) {
                        ivFileHead?.setImageResource(R.drawable.icon_bdq_chenggong)
                    }
                }

                UpgradeType.UPGRADE_SUCCESS -> {
                    upgrading = false
                    tvFileProgress?.text = "100%"
                    pbFileProgress?.progress = 100

                    ivFileHead?.setImageResource(R.drawable.icon_bdq_chenggong)
                    // If success arrives before the counter's first tick, 1s is shown instead of
                    // an empty or zero time.
                    if (second <= 0) {
                        tvInverterProgress?.text = "1s"
                    }

                    tvUpgradeResult?.text = getString(R.string.升级_设备升级成功)
                    ivUpgradeResult?.setImageResource(R.drawable.icon_bdq_chenggong)
                    tvUpgradeResult?.setTextColor(ContextCompat.getColor(this, R.color.kh_price_color_6))
                    // One-line success text is centred; the failure branch switches to TOP when a
                    // multi-line reason is shown.
                    llUpgradeResult?.gravity = Gravity.CENTER_VERTICAL
                    singleTask?.let {
                        ThreadUtils.cancel(it)
                    }
                }

                UpgradeType.UPGRADE_FAIL -> {
                    upgrading = false
                    tvUpgradeResult?.text = getString(R.string.升级_设备升级失败)
                    tvUpgradeResult?.setTextColor(ContextCompat.getColor(this, R.color.kh_price_color_3))
                    if (!TextUtils.isEmpty(upgradeBean.message)) {
                        tvUpgradeReason?.text = upgradeBean.message ?: ""
                        tvUpgradeReason?.visibility = View.VISIBLE
                        llUpgradeResult?.gravity = Gravity.TOP
                    }
                    ivUpgradeResult?.setImageResource(R.drawable.icon_bdq_shibai)
                    singleTask?.let {
                        ThreadUtils.cancel(it)
                    }
                }

                else -> {}
            }
            // Inserting at position 0 keeps the newest event first; this includes event types with
            // no branch above.
            if (showUpdateLog) {
                adapter?.addItem(0, upgradeBean!!)
            }
        }

        //查询是否正在升级
       mCurrentVM.requestUpgradeStatus()
    }

    /**
     * doInBackground only returns the current count; onSuccess runs on the main thread each
     * second. A tick does nothing while the timeout dialog is open. At a positive multiple of 1800
     * it shows the dialog without counting, and otherwise it adds one. Example: the count reaches
     * 1800, the dialog appears, and confirming moves it to 1801 so counting resumes until 3600.
     */
    private fun startTimeCounter() {
        // After the first tick second is at least 1, so later 100% events return here; calls made
        // before that tick cancel and replace the pending task.
        if (second >= 1) return
        singleTask?.let { ThreadUtils.cancel(it) }
        singleTask = object : ThreadUtils.SimpleTask<Int>() {
            override fun doInBackground(): Int {
                return second
            }

            override fun onSuccess(result: Int?) {
                if (timeOutDialog != null && timeOutDialog!!.isShowing) {
                } else if (second > 0 && second % (30 * 60) == 0) {
                    showTimeOutDialog()
                } else {
                    second++
                }
                tvInverterProgress?.text = "${second}s"
            }
        }
        singleTask?.let {
            ThreadUtils.executeByCachedAtFixRate(it, 1, TimeUnit.SECONDS)
        }
    }

    var timeOutDialog: BaseDialog? = null

    private fun showTimeOutDialog() {
        timeOutDialog?.dismiss()
        timeOutDialog = MessageDialog.Builder(this)
            .setMessage(StringUtils.getString(R.string.设备升级时间已超过xx1秒是否继续监听升级状态).replace("[xx1]",
                (30 * 60).toString()))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setCanceledOnTouchOutside(false)
            .setListener(object : MessageDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?) {
                    // Stepping past the multiple of 1800 lets the next tick count again instead of
                    // reopening the dialog.
                    second++
                    dialog?.dismiss()
                }

                // Ends the wait as a failure that shows error code ERROR_TYPE_10107 with suggested
                // steps, and stops the counter; the screen stays open.
                override fun onCancel(dialog: BaseDialog?) {
                    try {
                        upgrading = false
                        tvUpgradeResult?.text = StringUtils.getString(R.string.升级状态异常) + "：" + (StringUtils.getString(R.string.升级时间过长) + "（${UpgradeErrorType.ERROR_TYPE_10107}）") + "\n" + StringUtils.getString(
                            R.string.处理建议
                        ) + "：" + "\n\t1." + StringUtils.getString(R.string.请重新上电后查看设备版本信息是否变更) + ";\n\t2." + StringUtils.getString(
                            R.string.请检查设备状态是否正常可以尝试重新上电后再升级
                        ) + ";" + "\n\n" + "*" + StringUtils.getString(R.string.如果问题未解决请联系厂家) + "。"
                        ivUpgradeResult?.setImageResource(R.drawable.icon_bdq_shibai)
                        singleTask?.let {
                            ThreadUtils.cancel(it)
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }

            })
            .create()
        timeOutDialog?.show()
    }

    var updateErrorDialog:BaseDialog? = null
    /**
     * Shown when the device is already upgrading. Confirm watches that upgrade by calling
     * startUpgrade with no file; cancel closes the screen.
     */
    private fun showUpdateErrorDialog(title: String? = null, tip: String) {
        updateErrorDialog?.dismiss()
        //确认是否查看进度
        updateErrorDialog = MessageDialog.Builder(this)
            .setTitle(title)
            .setMessage(tip)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?) {
                    upgrading = true
                    tvSelectFileTitle?.text = getString(R.string.升级_升级进度)
                    hideStartUpgradeView()
                    llProgress?.visibility = View.VISIBLE
                    showUpdateLog = true
                    mCurrentVM.startUpgrade(null)
                }

                override fun onCancel(dialog: BaseDialog?) {
                    finish()
                }

            })
            .create()
        updateErrorDialog?.show()
    }

    /**
     * Hides any waiting dialog, then passes the incoming event to the view model's dealWifiInfo.
     */
    override fun dealLocalInfo(event: LocalEventBean) {
        hideDialog()
        mCurrentVM.dealWifiInfo(event)
    }

    /**
     * Stops the timer so no tick updates views after destroy, and closes the status dialog.
     */
    override fun onDestroy() {
        singleTask?.let {
            ThreadUtils.cancel(it) }
        updateErrorDialog?.dismiss()
        super.onDestroy()
    }
}
