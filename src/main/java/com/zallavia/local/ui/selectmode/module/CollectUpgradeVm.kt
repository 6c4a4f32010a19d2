/*
 * Runs the collect-device upgrade flow. It posts start and stop-queue commands on the default
 * EventBus, asks WifiDeviceUtil for the current device, and folds the events it is handed into
 * LiveData for the view. startUpgrade sets the startUpgrade flag, and dealWifiInfo reads that flag
 * together with wifiDisconnect, which offline events of types 1 and 2 set and type 3 clears. While
 * the link is marked down, upgrade reports are skipped and CollectUpgradeUtil is told to stop; on
 * reconnect it is restored only if an upgrade was started. checkFile and getFileErrorTip cap files
 * at 4 * 1024 * 1024 bytes.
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
import com.zallavia.local.ui.upgrade.util.upgrade.bean.UpgradeBean
import com.zallavia.local.ui.upgradecollect.util.CollectUpgradeUtil
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.wifi.WifiDeviceUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.DeviceOfflineBean
import com.zallavia.local.util.wifi.listener.DeviceListener
import org.greenrobot.eventbus.EventBus

class CollectUpgradeVm: BaseVM() {

    val mAction = BaseLiveData<DeviceUpgradeAction>()
    val deviceBean = BaseLiveData<DeviceBean>()
    val upgradeBean = BaseLiveData<UpgradeBean>()
    /**
     * Null until the first offline event arrives. Only true skips reports in dealWifiInfo, so null
     * behaves as connected.
     */
    val wifiDisconnect = BaseLiveData<Boolean>()
    /**
     * Set by startUpgrade and not cleared in this class, so after the first start every type 3
     * event calls CollectUpgradeUtil.restoreUpgrade.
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
        // Posts start_upgrade_collect rather than the start_upgrade command that DeviceUpgradeVm
        // posts, inside an outer event carrying ModelUtil.getModel().
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean(ServiceEventBean.start_upgrade_collect, filePath = filePath)))
    }

    /**
     * 请求升级状态
     */
    fun requestUpgradeStatus() {
        // 停止队列
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean(ServiceEventBean.stop_queue)))
        // 等待提示框
        showCheckDialog(StringUtils.getString(R.string.加载中))
        // 请求设备更新
        WifiDeviceUtil.requestDeviceUpdate(object : DeviceListener {
            // Only this callback closes the check dialog opened above, and a null bean is stored
            // as it is. The offline and change callbacks do nothing.
            override fun getDevice(bean: DeviceBean?) {
                dismissDialog()
                deviceBean.value = bean
            }

            override fun sendDeviceOffline(offlineBean: DeviceOfflineBean) {

            }

            override fun changeWifi() {

            }
        })
    }

    /**
     * 处理Wifi信息
     */
    fun dealWifiInfo(event: LocalEventBean) {
        // Events apply in batch order, so state set by an earlier event affects later ones. For
        // example, an offline type 1 followed by update_info_collect in the same batch means that
        // report is skipped.
        event.keyEvent?.forEach {
            when (it.type) {
                // 设备信息
                ServiceEventBean.device_info -> {
                }
                // 升级信息
                ServiceEventBean.update_info_collect -> {
                    // This return only skips the current event. Later events in the same batch
                    // are still handled while disconnected.
                    if (wifiDisconnect.value == true) {
                        return@forEach
                    }
                    if (it.data is UpgradeBean) {
                        upgradeBean.value = it.data
                    }
                }
                ServiceEventBean.device_offline -> {
                    if (it.data is DeviceOfflineBean) {
                        // Types 1 and 2 act the same: they mark the link down and stop the
                        // upgrade. Type 3 marks it up, and any other type changes nothing.
                        when (it.data.type) {
                            // 转发断开连接
                            1 -> {
                                wifiDisconnect.value = true
                                CollectUpgradeUtil.stopUpgrade()
                            }
                            // 转发连接失败
                            2 -> {
                                wifiDisconnect.value = true
                                CollectUpgradeUtil.stopUpgrade()
                            }
                            // 转发连接成功
                            3 -> {
                                wifiDisconnect.value = false
                                // If startUpgrade was never called, a reconnect only clears
                                // wifiDisconnect and resumes nothing.
                                if (startUpgrade) {
                                    CollectUpgradeUtil.restoreUpgrade()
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
            // Existence is tested before size, so a missing path fails on this test rather than on
            // the size tests.
            if (!FileUtils.isFileExists(filePath)) {
                return false
            }
            val fileSize = FileUtils.getLength(filePath)
            // A zero length fails. The next limit is 4 * 1024 * 1024 = 4194304 bytes, so a
            // 4194304-byte file passes and a 4194305-byte file fails.
            if (fileSize == 0L) {
                return false
            }
            // 超过4MB
            if (fileSize > 4 * 1024 * 1024) {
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
        // Mirrors checkFile test for test, so it returns null exactly when checkFile returns true.
        // An empty path and a missing file give the same not-found tip, and the oversize tip fills
        // its [xx1] placeholder with 4MB.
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
            // 超过4MB
            if (fileSize > 4 * 1024 * 1024) {
                // 升级文件大小超过[xx1]，请重新选择升级文件
                return StringUtils.getString(R.string.升级文件大小超过xx1请重新选择升级文件).replace("[xx1]", "4MB")
            }
        }
        return null
    }
}
