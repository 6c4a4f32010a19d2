/*
 * Turns requests from a device upgrade screen into commands posted on the default EventBus, and
 * turns the events it is handed back into LiveData for the view. requestUpgradeStatus stops the
 * queue, shows a check dialog and asks for upgrade info. dealWifiInfo stores device and upgrade
 * reports into deviceBean and upgradeBean. startUpgrade posts a file path and keeps no state,
 * while checkFile and getFileErrorTip apply matching tests to that path.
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
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import org.greenrobot.eventbus.EventBus

class BluetoothDeviceUpgradeVm: BaseVM() {

    val mAction = BaseLiveData<DeviceUpgradeAction>()
    val deviceBean = BaseLiveData<DeviceBean>()
    val upgradeBean = BaseLiveData<UpgradeBean>()

    /**
     * 关闭等待弹框
     */
    private fun dismissDialog() {
        // The literal equals the value of SelectModeAction.ACTION_DISMISS_WAITING, although it is
        // wrapped in a DeviceUpgradeAction.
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
        // The start_upgrade command carries the path inside an inner event, which an outer event
        // wraps together with ModelUtil.getModel(). Nothing here records that an upgrade began.
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean(ServiceEventBean.start_upgrade, filePath = filePath)))
    }

    /**
     * 请求升级状态
     */
    fun requestUpgradeStatus() {
        // 停止队列
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean(ServiceEventBean.stop_queue)))
        // 等待提示框
        showCheckDialog(StringUtils.getString(R.string.升级_检查升级状态))
        // 请求wifi更新
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean(ServiceEventBean.update_info)))
    }

    /**
     * 处理Wifi信息
     */
    fun dealWifiInfo(event: LocalEventBean) {
        // A null keyEvent list does nothing. Events are handled in order, and any type other than
        // the two below is ignored.
        event.keyEvent?.forEach {
            when (it.type) {
                // 设备信息
                ServiceEventBean.device_info -> {
                    // Data that is not a DeviceBean clears deviceBean to null instead of keeping
                    // the last device, so observers must cope with null.
                    if (it.data is DeviceBean) {
                        deviceBean.value = it.data
                    }
                    else {
                        deviceBean.value = null
                    }
                }
                // 升级信息
                ServiceEventBean.update_info -> {
                    if (it.data is UpgradeBean) {
                        upgradeBean.value = it.data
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
        // TextUtils.isEmpty is true for both null and empty text, so the null check below only
        // narrows the type.
        if (TextUtils.isEmpty(filePath)) {
            return false
        }
        if (filePath != null) {
            val fileSize = FileUtils.getLength(filePath)
            // No existence test comes before the size tests here. A zero length fails, and the
            // next limit is 13107000 bytes, so 13107000 passes and 13107001 fails.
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
        // Runs the same tests in the same order as checkFile and returns the tip for the first one
        // that fails, so it is null exactly when checkFile is true.
        if (TextUtils.isEmpty(filePath)) {
            return StringUtils.getString(R.string.升级_文件不存在)
        }
        if (filePath != null) {
            val fileSize = FileUtils.getLength(filePath)
            if (fileSize == 0L) {
                // 升级文件为空文件，请重新选择升级文件
                return StringUtils.getString(R.string.升级文件为空文件请重新选择升级文件)
            }
            // 超过12.5MB
            if (fileSize > 13107000L) {
                // 升级_文件过大
                return StringUtils.getString(R.string.升级_文件过大)
            }
        }
        return null
    }
}
