/*
 * Lets the user pick an upgrade file for devices handed over in the intent, checks it, and asks
 * the view model to upload it before moving to the start-upgrade screen. initData reads the device
 * list and upgrade type and subscribes to the view model's action, upgrade-status and
 * wifi-disconnect streams. initView wires the back, next and file-select controls. A chosen
 * document is resolved to a path and accepted only if the view model's checkFile passes. Upload
 * progress, success, failure and an already-upgrading state arrive through upgradeBean and drive
 * the wait dialog, the message dialogs and navigation onward.
 */
package com.zallavia.local.ui.upgradekc541.selectupgradefile

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.WaitDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeType
import com.zallavia.local.ui.upgradekc541.selectupgradedevice.bean.UpgradeDeviceBean
import com.zallavia.local.ui.upgradekc541.selectupgradefile.module.SelectUpgradeFileVm
import com.zallavia.local.ui.upgradekc541.startupgrade.bean.UpgradeDeviceInfoBean
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.UpgradeTypeBean
import com.zallavia.main.util.ClickUtil

import timber.log.Timber

@Route(path = RouteMrg.LOCAL_SELECT_UPGRADE_FILE_KC541)
class SelectUpgradeFileActivity : LocalVmActivity<SelectUpgradeFileVm>() {

    val TAG = "File_Upgrade_KC541"
    val tvLast: TextView by lazy { findViewById(R.id.tvLast) }
    val tvNext: TextView by lazy { findViewById(R.id.tvNext) }
    val llSelectFile: LinearLayout by lazy { findViewById(R.id.llSelectFile) }
    /**
     * Nullable and always used through safe calls, so a layout without this view leaves selection
     * feedback out rather than crashing.
     */
    val ivSelectFile: ImageView? by lazy { findViewById(R.id.ivSelectFile) }
    val tvSelectFileName: TextView? by lazy { findViewById(R.id.tvSelectFileName) }
    var upgradeDevices: ArrayList<UpgradeDeviceBean>? = null
    var upgradeType: UpgradeTypeBean? = null
    /**
     * Holds a path only after checkFile accepted it; a rejected pick resets it to null, and the
     * next button reads it.
     */
    var filePath: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_upgrade_kc541_select_upgrade_file
    }

    override fun initView() {
        statusBarConfig.statusBarDarkFont(false).init()
        ClickUtil.applySingleDebouncing(tvLast) {
            finish()
        }

        // The checks run in order: no path, then no file at that path, then a zero-length file;
        // the first that fails shows its toast and stops the upload.
        ClickUtil.applySingleDebouncing(tvNext) {
            if (TextUtils.isEmpty(filePath)) {
                toast(R.string.升级_请选择升级文件)
                return@applySingleDebouncing
            }
            if (!FileUtils.isFileExists(filePath)) {
                toast(R.string.升级_文件不存在)
                return@applySingleDebouncing
            }
            if (FileUtils.getLength(filePath) == 0L) {
                toast(R.string.升级文件为空文件请重新选择升级文件)
                return@applySingleDebouncing
            }
            // Only non-null dev_index values are collected, so three devices with one null index
            // give a list of two ids.
            val indexList = ArrayList<String>()
            upgradeDevices?.forEach() {
                it.dev_index?.let { it1 -> indexList.add(it1) }
            }
            val upgradeDeviceInfoBean = UpgradeDeviceInfoBean()
            upgradeDeviceInfoBean.file_path = filePath
            upgradeDeviceInfoBean.upgrade_file_name = FileUtils.getFileName(filePath)
            // The task is named after the current time as formatted by TimeUtils.getNowString.
            upgradeDeviceInfoBean.task_name = TimeUtils.getNowString()
            upgradeDeviceInfoBean.upgrade_type = upgradeType?.upgrade_type
            upgradeDeviceInfoBean.device_id_list = indexList
            // The outcome arrives later through the upgradeBean observer registered in initData,
            // not as a return value.
            mCurrentVM.requestStartUploadFile(upgradeDeviceInfoBean)
        }
        ClickUtil.applySingleDebouncing(llSelectFile) { toSelectFile() }
    }

    override fun initData() {
        // Reads the extras "UpgradeDevices" and "UpgradeType"; an UpgradeType extra of any other
        // class becomes null.
        upgradeDevices = intent.getParcelableArrayListExtra("UpgradeDevices")
        val serializableExtra = intent.getSerializableExtra("UpgradeType")
        upgradeType = if (serializableExtra is UpgradeTypeBean) {
            serializableExtra
        } else {
            null
        }
        // With no devices the screen closes before any observer is registered, so no view model
        // events reach it.
        if (upgradeDevices.isNullOrEmpty()){
            finish()
            return
        }

        val action = mCurrentVM.mAction
        action.observe(this, Observer { t ->
            when (t.action) {
                "showWaitingDialog" -> {
                    val message = t.message
                    // A non-String message becomes null, and showProgressDialog then keeps
                    // whatever text the wait dialog already had.
                    val stringMessage = if (message is String) {
                        message
                    } else {
                        null
                    }
                    showProgressDialog(stringMessage)
                }

                "dismissWaitingDialog" -> hideProgressDialog()
            }
        })
        mCurrentVM.upgradeBean.observe(this, Observer { upgradeData ->
            when (upgradeData.type) {
                UpgradeType.UPLOAD_FILE_INFO_UPGRADED -> {
                    // Reached when the devices are already upgrading; confirming the dialog goes
                    // to the start-upgrade screen to follow progress.
                    showUpdateErrorDialog(
                        getString(R.string.升级_升级中),
                        getString(R.string.升级_设备正在升级中是否查看升级进度)
                    )
                }

                UpgradeType.FILE_PROGRESS -> {
                    dismissNetworkChangeDialog()
                    // The message is appended as a percentage, so a message of 45 gives the upload
                    // text followed by " 45%"; the same dialog is reused, so the text updates in
                    // place.
                    showProgressDialog(getString(R.string.正在上传文件) + " " + upgradeData.message + "%")
                }

                UpgradeType.UPGRADE_SUCCESS -> {
                    hideProgressDialog()
                    // Hands the device list, upgrade type and file path to the start-upgrade
                    // route.
                    jumpStartUpgrade()
                }

                UpgradeType.UPGRADE_FAIL -> {
                    hideProgressDialog()
                    if (!TextUtils.isEmpty(upgradeData.message)) {
                        showTipDialog(upgradeData.message)
                    }
                }

                else -> {
                }
            }
        })
        // Only a true value hides the wait dialog; false is ignored.
        mCurrentVM.wifiDisconnect.observe(this, Observer { isUpdate ->
            if (isUpdate) {
                hideProgressDialog()
            }
        })
    }

    private fun jumpStartUpgrade() {
        RouteMrg.toStartUpgradeKC541(upgradeDevices!!,upgradeType!!,filePath!!)
    }

    /**
     * Created on first use and kept afterwards; hideProgressDialog only dismisses it, so later
     * calls show the same instance again.
     */
    var progressDialog: BaseDialog? = null
    private fun hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

    private fun showProgressDialog(tip: String?) {
        if (progressDialog == null) {
            progressDialog = WaitDialog.Builder(this)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .create()
        }
        // An empty tip leaves the previous message in place instead of clearing it.
        if (!TextUtils.isEmpty(tip)) {
            progressDialog?.getContentView()?.findViewById<TextView>(R.id.tv_wait_message)?.text =
                tip
        }

        progressDialog?.show()
    }

    var updateErrorDialog: BaseDialog? = null
    private fun showUpdateErrorDialog(title: String? = null, tip: String, showLog: Boolean = false) {
        // Any earlier dialog is dismissed before being replaced, so at most one of these is shown
        // at a time; cancel does nothing.
        if (updateErrorDialog != null) {
            updateErrorDialog!!.dismiss()
        }
        updateErrorDialog = MessageDialog.Builder(this)
            .setTitle(title)
            .setMessage(tip)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {

                override fun onConfirm(dialog: BaseDialog?) {
                    jumpStartUpgrade()
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .create()
        updateErrorDialog?.show()
    }

    private fun toSelectFile() {
        // Opens the system document picker for any openable file of any type; filtering is left to
        // checkFile on return.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                if (data != null) {
                    val uri = data.data
                    if (uri != null) {
                        // The content URI is turned into a file path here; a result with no data
                        // or no URI leaves the previous selection as it was.
                        val realPath = com.zallavia.local.util.FileUtils.getRealPath(mContext, uri)
                        Timber.tag(TAG).d("文件: $realPath")
                        if (mCurrentVM.checkFile(realPath)) {
                            val name = com.blankj.utilcode.util.FileUtils.getFileName(realPath)
                            ivSelectFile?.setImageResource(R.drawable.icon_sjq_wenjianjia)
                            tvSelectFileName?.visibility = View.VISIBLE
                            tvSelectFileName?.text = "" + name
                            filePath = realPath
                        } else {
                            // A rejected file clears filePath and restores the add icon, so the
                            // next button will report that no file was chosen.
                            val tip = mCurrentVM.getFileErrorTip(realPath)
                            toast(tip)
                            filePath = null
                            ivSelectFile?.setImageResource(R.drawable.icon_bdq_tianjia)
                            tvSelectFileName?.visibility = View.GONE
                            tvSelectFileName?.text = ""
                        }
                    }
                }
            }
        })
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        // Closes any open dialog first, then lets the view model handle the wifi event.
        hideDialog()
        mCurrentVM.dealWifiInfo(event)
    }

    private fun showTipDialog(message: String?) {
        // The tip dialog spans the screen width less 48dp; both listener callbacks are empty.
        MessageDialog.Builder(mContext) // 消息框消息文本
            .setMessage(message) // 确定按钮文本
            .setConfirm(R.string.我知道了)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48)) // 设置监听器
            .setListener(object : MessageDialog.OnListener {
                override fun onCancel(dialog: BaseDialog?) {
                }

                override fun onConfirm(dialog: BaseDialog?) {
                }
            }).show()
    }
}
