/*
 * Tracks one file-upload upgrade for the view layer: it checks a chosen upgrade file, posts the
 * upload request on EventBus, and turns the local key events that come back into LiveData updates.
 * requestStartUploadFile raises startUploadingFile and keeps the device info. dealWifiInfo uses
 * that info to resend the same request when a device_offline event of type 3 arrives, and clears
 * the flag once an UpgradeBean reports success or failure. While wifiDisconnect is true, upload
 * results are dropped. Requests to show or hide the waiting dialog reach the screen through
 * mAction.
 */
package com.zallavia.local.ui.upgradekc541.selectupgradefile.module

import android.text.TextUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeBean
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeType
import com.zallavia.local.ui.upgradekc541.startupgrade.bean.UpgradeDeviceInfoBean
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.wifi.bean.DeviceOfflineBean
import org.greenrobot.eventbus.EventBus

class SelectUpgradeFileVm: BaseVM() {

    val mAction = BaseLiveData<SelectModeAction>()

    val upgradeBean = BaseLiveData<UpgradeBean>()

    val wifiDisconnect = BaseLiveData<Boolean>()

    /**
     * Stays true from the upload request until an UPGRADE_SUCCESS or UPGRADE_FAIL result arrives;
     * dealWifiInfo resends the request only while it is set.
     */
    var startUploadingFile = false

    /**
     * Last device info sent, reused as it is for the resend after the connection comes back.
     */
    var upgradeTypeBean: UpgradeDeviceInfoBean? = null


    //隐藏加载框
    private fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    //弹出提示框
    private fun showProgressDialog(content: String? = null) {
        val action = SelectModeAction("showWaitingDialog", content)
        mAction.value = action
    }

    /**
     * The checks run in order: empty or null path, missing file, zero-length file. getFileErrorTip
     * repeats the same three checks to pick a message, so the two must be changed together.
     */
    fun checkFile(filePath: String?) : Boolean {
        if (TextUtils.isEmpty(filePath)) {
            return false //文件不存在
        }
        if (filePath != null && !FileUtils.isFileExists(filePath)) {
            return false //文件不存在
        }
        if (filePath != null && FileUtils.getLength(filePath) == 0L) {
            return false //升级文件为空文件
        }
        return true
    }

    /**
     * Returns null exactly when checkFile would return true; otherwise it returns the message for
     * the first check that fails.
     */
    fun getFileErrorTip(filePath: String?) : String? {
        if (TextUtils.isEmpty(filePath)) {
            return StringUtils.getString(R.string.升级_文件不存在)
        }
        if (filePath != null && !FileUtils.isFileExists(filePath)) {
            return StringUtils.getString(R.string.升级_文件不存在) //文件不存在
        }
        if (filePath != null && FileUtils.getLength(filePath) == 0L) {
            return StringUtils.getString(R.string.升级文件为空文件请重新选择升级文件) //升级文件为空文件
        }
        return null
    }

    fun requestStartUploadFile(upgradeTypeBean: UpgradeDeviceInfoBean) {
        //发请求开始升级
        startUploadingFile = true
        this.upgradeTypeBean = upgradeTypeBean
        showProgressDialog(StringUtils.getString(R.string.加载中))
        // The outer ServiceEventBean carries the device model and wraps a single inner event whose
        // type is the one dealWifiInfo matches in the reply.
        EventBus.getDefault().post(
            ServiceEventBean(
                ModelUtil.getModel(),
                arrayOf(
                    ServiceEventBean(
                        "upload_file_info_collect",
                        data = upgradeTypeBean
                    )
                )
            )
        )
    }

    fun dealWifiInfo(event: LocalEventBean) {
        event.keyEvent?.forEach {
            // Read again for each key event, so a device_offline event earlier in the same batch
            // already blocks the upload results that follow it.
            val disconnect = wifiDisconnect.value ?: false
            if (it.type == "upload_file_info_collect") {
                // This return skips only this key event; later key events in the same batch,
                // including device_offline, are still handled.
                if (disconnect) return@forEach //wifi断开不再处理升级的回调
                if (it.data is UpgradeBean) {
                    upgradeBean.value = it.data
                    val data = upgradeBean.value
                    when (data?.type) {
                        UpgradeType.UPGRADE_SUCCESS,
                        UpgradeType.UPGRADE_FAIL -> {
                            startUploadingFile = false
                        }
                        else -> {
                        }
                    }
                }
            }
            if (it.type == "device_offline" && it.data is DeviceOfflineBean) {
                // Types 1 and 2 both mark wifi as lost. Type 3 marks it restored and, if an upload
                // was still running, posts the stored request again, which also shows the waiting
                // dialog. Other types change nothing.
                when (it.data.type) {
                    1 -> {
                        wifiDisconnect.value = true
                    }
                    2 -> {
                        wifiDisconnect.value = true
                    }
                    3 -> {
                        //仅重传上传文件的数据
                        wifiDisconnect.value = false
                        if (startUploadingFile) {
                            upgradeTypeBean?.let { info ->
                                requestStartUploadFile(info)
                            }
                        }
                    }
                }
            }
        }
    }
}
