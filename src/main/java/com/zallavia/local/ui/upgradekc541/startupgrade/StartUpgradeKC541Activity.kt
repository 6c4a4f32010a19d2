/*
 * Runs and watches an upgrade of the devices chosen on the earlier screens of the flow. initData
 * reads the devices, upgrade type and file path from the intent, closes the screen if any is
 * missing or the file does not exist, and then asks the view model for upgrade info. Results come
 * back through the view model's LiveData: upgradeTypeBean refreshes the header and offers to view
 * progress, and upgradeBean drives the two progress texts and the device list. startUpgrade blocks
 * leaving by back or the title-bar button until a success or failure result clears it.
 */
package com.zallavia.local.ui.upgradekc541.startupgrade

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeType
import com.zallavia.local.ui.upgradekc541.selectupgradedevice.SelectUpgradeDeviceActivity
import com.zallavia.local.ui.upgradekc541.selectupgradedevice.bean.UpgradeDeviceBean
import com.zallavia.local.ui.upgradekc541.selectupgradefile.SelectUpgradeFileActivity
import com.zallavia.local.ui.upgradekc541.startupgrade.adapter.DeviceInfoAdapter
import com.zallavia.local.ui.upgradekc541.startupgrade.module.StartUpgradeVm
import com.zallavia.local.ui.upgradekc541.upgradetype.UpgradeTypeKC541Activity
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.DeviceUpgradeType
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.UpgradeTypeBean
import com.zallavia.local.util.device.DeviceUtil

@Route(path = RouteMrg.LOCAL_START_UPGRADE_KC541)
class StartUpgradeKC541Activity : LocalVmActivity<StartUpgradeVm>() {

    val TAG = "File_Upgrade_KC541"
    var upgradeDevices: ArrayList<UpgradeDeviceBean>? = null
    var upgradeType: UpgradeTypeBean? = null
    var adapter: DeviceInfoAdapter? = null
    var filePath: String? = null
    /**
     * Set true at the end of initData. While it is true, back and left-click only show a toast,
     * and device-list updates are applied only while it is true.
     */
    var startUpgrade = false
    /**
     * Kept so that a new dialog can dismiss the one still open.
     */
    var updateErrorDialog: BaseDialog? = null

    override fun isIgnoreKC541Heartbeat(): Boolean {
        return true
    }

    val tvUpgardeType: TextView? by lazy { findViewById(R.id.tvUpgardeType) }
    val tvDeviceNumber: TextView? by lazy { findViewById(R.id.tvDeviceNumber) }
    val tvUploadProgress: TextView? by lazy { findViewById(R.id.tvUploadProgress) }
    val tvDeliveryProgress: TextView? by lazy { findViewById(R.id.tvDeliveryProgress) }
    val ivDevice: ImageView? by lazy { findViewById(R.id.ivDevice) }
    val recycleView: RecyclerView? by lazy { findViewById(R.id.recycleView) }
    val tvTip: TextView? by lazy { findViewById(R.id.tvTip) }

    override fun getLayoutId(): Int {
        return R.layout.activity_upgrade_kc541_start_upgrade
    }

    override fun initView() {
        getStatusBarConfig().statusBarDarkFont(false).init()
        adapter = DeviceInfoAdapter(mContext)
        recycleView?.adapter = adapter
        // Both progress texts start at 0% until upgradeBean events arrive.
        tvUploadProgress?.text = getString(R.string.上传进度)  + ": " + 0 + "%"
        tvDeliveryProgress?.text = getString(R.string.升级_文件下发进度) + ": " + 0 + "%"
    }

    override fun initData() {
        upgradeDevices = intent.getParcelableArrayListExtra("UpgradeDevices")
        upgradeType = intent.getSerializableExtra("UpgradeType") as? UpgradeTypeBean
        filePath = intent.getStringExtra("FilePath")
        // Any missing extra ends the screen without a message; only a path that does not exist
        // gets a toast.
        if (upgradeDevices.isNullOrEmpty() || upgradeType == null || TextUtils.isEmpty(filePath)) {
            finish()
            return
        }
        if (!FileUtils.isFileExists(filePath)) {
            toast(R.string.升级_文件不存在)
            finish()
            return
        }
        upgradeType?.let {
            if (it.upgrade_type == DeviceUpgradeType.UPGRADE_TYPE_SYSTEM) {
                tvTip?.visibility = View.VISIBLE
            }
            refreshHeadInfo(it)
        }

        mCurrentVM.mAction.observe(this) {
            if (it.action == "showWaitingDialog") {
                showDialog(it.message as? String)
            } else if (it.action == "dismissWaitingDialog") {
                hideDialog()
            }
        }
        // Every emission, even a null one, shows the upgrading dialog; only non-null values
        // refresh the header.
        mCurrentVM.upgradeTypeBean.observe(this) {
            it?.let {
                refreshHeadInfo(it)
            }
            val title = getString(R.string.升级_升级中)
            val content = getString(R.string.升级_设备正在升级中是否查看升级进度)
            showUpdateErrorDialog(title, content)
        }
        mCurrentVM.upgradeBean.observe(this) {
            when (it.type) {
                UpgradeType.FILE_PROGRESS -> {
                    // The message is parsed as a number and truncated, so a message of 42.7 shows
                    // 42%.
                    val progress = NumberUtil.parseDouble(it.message).toInt().toString()
                    tvUploadProgress?.text = getString(R.string.正在上传文件) + " " + progress + "%"
                }
                UpgradeType.COLLECT_PROGRESS -> {
                    // Progress is read from the shared device bean, not from the event. A
                    // downloadProgress of 735 divided by ten gives 73 or 73.5, and the parse and
                    // toInt below show either one as 73%.
                    val progress = ((DeviceUtil.deviceBean?.downloadProgress ?: 0) / 10).toString()
                    tvDeliveryProgress?.text = getString(R.string.升级_文件下发进度) + ":" + NumberUtil.parseDouble(
                        progress
                    ).toInt().toString() + "%"
                }
                UpgradeType.UPGRADE_SUCCESS -> {
                    startUpgrade = false
                }
                UpgradeType.UPGRADE_FAIL -> {
                    startUpgrade = false
                }
                else -> {
                }
            }
            // The device list is refreshed only while the upgrade is running and the shared
            // inventory is non-empty. Once a success or failure event clears startUpgrade, that
            // event and later ones leave the list as it was.
            if (DeviceUtil.deviceBean?.inv.isNullOrEmpty() || !startUpgrade) return@observe
            adapter?.setData(DeviceUtil.deviceBean?.inv?.toMutableList())
        }
        startUpgrade = true
        // Clears the shared inventory before the request so that the list does not show entries
        // left from an earlier run; the observer above skips updates while it is empty.
        DeviceUtil.deviceBean?.inv = null
        val upGradeSns = arrayListOf<String>()
        // Collects the dev_index of each selected device, skipping devices whose index is null.
        upgradeDevices?.forEachIndexed { index, bean -> if (bean.dev_index != null) upGradeSns.add(bean.dev_index!!) }
        mCurrentVM.requestShowUpgradeInfo()
    }


    fun refreshHeadInfo(upgradeType: UpgradeTypeBean) {
        tvUpgardeType?.text =
            "${getString(R.string.升级类型)}:${upgradeType.description ?: ""}"
        tvDeviceNumber?.text = "${getString(R.string.设备数量)}:${upgradeDevices?.size ?: 0}"
    }

    /**
     * Dismisses any dialog still open first, so at most one stays on screen. Confirming asks the
     * view model for upgrade info again; cancelling leaves the whole flow through exit.
     */
    private fun showUpdateErrorDialog(
        title: String? = null,
        tip: String,
        showLog: Boolean = false
    ) {
        updateErrorDialog?.dismiss()
        MessageDialog.Builder(this).setTitle(title)
            .setMessage(tip).setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消)).setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    mCurrentVM.requestShowUpgradeInfo()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    exit()
                }
            }).create().apply {
                updateErrorDialog = this
                show()
            }
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        // Any local event hides the waiting dialog before the view model handles it.
        hideDialog()
        mCurrentVM.dealWifiInfo(event)

    }

    override fun onBackPressed() {
        if (startUpgrade) {
            toast(R.string.升级_升级退出提示)
            return
        }
        startUpgrade = false
        exit()
    }

    override fun onLeftClick(view: View) {
        if (startUpgrade) {
            toast(R.string.升级_升级退出提示)
            return
        }
        startUpgrade = false
        exit()
    }

    /**
     * Finishes the earlier screens of the upgrade flow as well as this one, so leaving does not
     * return to device, file or type selection.
     */
    fun exit() {
        ActivityUtils.finishActivity(SelectUpgradeDeviceActivity::class.java)
        ActivityUtils.finishActivity(SelectUpgradeFileActivity::class.java)
        ActivityUtils.finishActivity(UpgradeTypeKC541Activity::class.java)
        finish()
    }
}
