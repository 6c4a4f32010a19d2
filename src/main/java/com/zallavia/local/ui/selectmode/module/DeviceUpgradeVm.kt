/*
 * Runs a device upgrade flow over the default EventBus. requestUpgradeStatus stops the queue,
 * shows a check dialog and asks for upgrade info; startUpgrade posts the file and sets a flag;
 * dealWifiInfo turns the events it is handed into LiveData. wifiDisconnect and startUpgrade
 * together decide what happens on link changes: a drop stops UpgradeUtil, and a reconnect restores
 * it only while startUpgrade is still true. A success or failure report clears that flag, so a
 * later reconnect does not restart a finished upgrade. checkFile and getFileErrorTip share one set
 * of tests with a 13107000-byte limit.
 */
package com.zallavia.local.ui.selectmode.module

import android.text.TextUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.upgrade.action.DeviceUpgradeAction
import com.zallavia.local.ui.upgrade.util.upgrade.UpgradeUtil
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeBean
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeType
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.DeviceOfflineBean
import org.greenrobot.eventbus.EventBus

class DeviceUpgradeVm: BaseVM() {

    val mAction = BaseLiveData<DeviceUpgradeAction>()
    val deviceBean = BaseLiveData<DeviceBean>()
    val upgradeBean = BaseLiveData<UpgradeBean>()
    /**
     * Null until an offline event arrives. Only true skips upgrade reports, so null behaves as
     * connected.
     */
    val wifiDisconnect = BaseLiveData<Boolean>()
    /**
     * True from startUpgrade until an UPGRADE_SUCCESS or UPGRADE_FAIL report arrives. It is read
     * on reconnect to decide whether to call UpgradeUtil.restoreUpgrade.
     */
    var startUpgrade = false

    /**
     * 关闭等待弹框
     */
    private fun dismissDialog() {
        mAction.value = DeviceUpgradeAction("dismissWaitingDialog")
    }

    /**
     * 显示等待弹框
     */
    private fun showDialog(message: String) {
        val model = DeviceUpgradeAction("showWaitingDialog")
        model.message = message
        mAction.value = model
    }

    /**
     * 显示等待弹框（检查更新）
     */
    private fun showCheckDialog(message: String) {
        val model = DeviceUpgradeAction("showCheckUpgrade")
        model.message = message
        mAction.value = model
    }

    /**
     * 开始升级
     */
    fun startUpgrade(filePath: String?) {
        startUpgrade = true
        // Posts the same start_upgrade command as BluetoothDeviceUpgradeVm, wrapped in an outer
        // event carrying ModelUtil.getModel().
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean(ServiceEventBean.start_upgrade, filePath = filePath)))
    }

    /**
     * 请求升级状态
     */
    fun requestUpgradeStatus() {
        // 停止队列
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean(ServiceEventBean.stop_queue)))
        // 等待提示框
        showCheckDialog(StringUtils.getString(R.string.加载中))
        // 请求wifi更新
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean(ServiceEventBean.update_info)))
    }

    /**
     * 处理Wifi信息
     */
    fun dealWifiInfo(event: LocalEventBean) {
        // Events apply in batch order. For example, a device_offline of type 1 ahead of an
        // update_info in the same batch causes that report to be skipped.
        event.keyEvent?.forEach {
            when (it.type) {
                // 设备信息
                ServiceEventBean.device_info -> {
                    // Data that is not a DeviceBean clears deviceBean to null instead of keeping
                    // the previous device.
                    if (it.data is DeviceBean) {
                        deviceBean.value = it.data
                    }
                    else {
                        deviceBean.value = null
                    }
                }
                // 升级信息
                ServiceEventBean.update_info -> {
                    // While disconnected this report is skipped, and the rest of the batch is
                    // still handled.
                    if (wifiDisconnect.value == true) {
                        return@forEach
                    }
                    if (it.data is UpgradeBean) {
                        val upgradeCache = it.data
                        // Every accepted report is published. Only the two terminal types below
                        // also clear startUpgrade, and all other types leave it as it was.
                        upgradeBean.value = upgradeCache
                        when (upgradeCache.type) {
                            // 升级成功
                            UpgradeType.UPGRADE_SUCCESS -> {
                                startUpgrade = false
                            }
                            // 升级失败
                            UpgradeType.UPGRADE_FAIL -> {
                                startUpgrade = false
                            }
                            else -> {}
                        }
                    }
                }
                // 转发连接情况
                ServiceEventBean.device_offline -> {
                    if (it.data is DeviceOfflineBean) {
                        // Types 1 and 2 act the same, and other types are ignored. For example,
                        // type 1 sets wifiDisconnect to true and stops UpgradeUtil; a later type 3
                        // sets it to false and calls restoreUpgrade if startUpgrade is still true.
                        when (it.data.type) {
                            // 转发断开连接
                            1 -> {
                                wifiDisconnect.value = true
                                UpgradeUtil.stopUpgrade()
                            }
                            // 转发连接失败
                            2 -> {
                                wifiDisconnect.value = true
                                UpgradeUtil.stopUpgrade()
                            }
                            // 转发连接成功
                            3 -> {
                                wifiDisconnect.value = false
                                if (startUpgrade) {
                                    UpgradeUtil.restoreUpgrade()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 检查文件
     * @param filePath String?
     * @return Boolean
     */
    fun checkFile(filePath: String?): Boolean {
        if (TextUtils.isEmpty(filePath)) {
            return false
        }
        if (filePath != null) {
            // Existence is checked first, so a missing path fails before the size tests.
            if (!FileUtils.isFileExists(filePath)) {
                return false
            }
            val fileSize = FileUtils.getLength(filePath)
            // A zero length fails. The next limit is 13107000 bytes, so 13107000 passes and
            // 13107001 fails.
            if (fileSize == 0L) {
                return false
            }
            // 超过12.5MB
            if (fileSize > 13107000L) {
                return false
            }
        }
        return true
    }

    /**
     * 获取文件错误提示
     * @param filePath String?
     * @return String?
     */
    fun getFileErrorTip(filePath: String?): String? {
        // Applies the same tests in the same order as checkFile and returns null exactly when
        // checkFile is true. An empty path and a missing file share the not-found tip, and the
        // oversize tip fills [xx1] with 12MB.
        if (TextUtils.isEmpty(filePath)) {
            return StringUtils.getString(R.string.升级_文件不存在)
        }
        if (filePath != null) {
            if (!FileUtils.isFileExists(filePath)) {
                return StringUtils.getString(R.string.升级_文件不存在)
            }
            val fileSize = FileUtils.getLength(filePath)
            if (fileSize == 0L) {
                // 升级文件为空文件，请重新选择升级文件
                return StringUtils.getString(R.string.升级文件为空文件请重新选择升级文件)
            }
            // 超过12.5MB
            if (fileSize > 13107000L) {
                // 升级文件大小超过[xx1]，请重新选择升级文件
                return StringUtils.getString(R.string.升级文件大小超过xx1请重新选择升级文件).replace("[xx1]", "12MB")
            }
        }
        return null
    }
}
