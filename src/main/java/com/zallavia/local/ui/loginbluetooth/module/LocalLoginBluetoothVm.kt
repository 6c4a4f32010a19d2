/*
 * View model for Bluetooth login. checkProtocol parses the protocol of the chosen item, stores it
 * in DeviceUtil, ProtocolUtil and SubDeviceUtil, queues its block points for polling, and signals
 * parseProtocolSuccess. requestLogin builds a LocalLoginBean for a role and reports through
 * loginSuccess, updateStateError or a delayed showTipDialog action. While a login runs,
 * dealWifiInfo feeds device_info events into that same bean, and the bean is cleared on each
 * outcome.
 */
package com.zallavia.local.ui.loginbluetooth.module

import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean.LocalDeviceItem
import com.zallavia.local.ui.login.action.LocalLoginAction
import com.zallavia.local.ui.login.bean.LocalLoginBean
import com.zallavia.local.ui.login.listener.LocalLoginListener
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.analysis.CollectDataUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.device.SubDeviceUtil
import com.zallavia.local.util.password.SendPermissionPassword
import com.zallavia.local.util.protocol.ParseProtocolBean
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.CheckProtocolListener
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.wifi.bean.DeviceBean
import org.greenrobot.eventbus.EventBus

/**
 * 蓝牙本地登录：解析所连设备的协议，再按角色登录
 */
class LocalLoginBluetoothVm : BaseVM() {

    /**
     * Screen actions by name, with optional msg; the activity decides how each name is shown.
     */
    val mAction = BaseLiveData<LocalLoginAction>()
    /**
     * Carries the role that logged in; updateStateError carries the role whose upgrade check
     * failed.
     */
    val loginSuccess = BaseLiveData<Role>()
    val updateStateError = BaseLiveData<Role>()
    val parseProtocolSuccess = BaseLiveData<Boolean>()
    /**
     * The login in progress. It is non-null only from requestLogin until its first outcome, so
     * device info is dropped when no login is running.
     */
    private var localLoginBean: LocalLoginBean? = null

    fun dealWifiInfo(event: LocalEventBean) {
        event.keyEvent?.forEach {
            // Only device_info events whose data is a DeviceBean are forwarded, and the smart cast
            // passes that data as a DeviceBean.
            if (it.type == "device_info" && it.data is DeviceBean) {
                localLoginBean?.setDeviceInfo(it.data)
            }
        }
    }

    fun requestIsUpdate(showDialog: Boolean) {
        if (showDialog) {
            mAction.value = LocalLoginAction("showWaitingDialog")
        }
        // Update info is requested from the service by EventBus. This method returns at once, and
        // any waiting dialog stays up until the screen gets a dismiss action.
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), arrayOf(ServiceEventBean("update_info"))))
    }

    fun checkProtocol(item: LocalDeviceItem) {
        ParseProtocolBean().parseProtocol(item, itemListener = object : CheckProtocolListener {
            override fun onSuccess(contentBean: ProtocolContentBean) {
                // The device and protocol are stored before polling is queued, so the queued block
                // points come from this protocol.
                DeviceUtil.inverterDevice = item
                ProtocolUtil.saveProtocolInfo(contentBean)
                val allList = ProtocolUtil.getProtocolBlockPointAll()
                // With no block points, nothing is queued and no permission password is sent, yet
                // parsing still counts as a success.
                if (allList.isNotEmpty()) {
                    CollectDataUtil.addPollQueueData(allList.toMutableList())
                    SendPermissionPassword.startSendPermissionPassword()
                }
                // Stored before parseProtocolSuccess is set, so observers of that flag already
                // find the main protocol.
                SubDeviceUtil.mainProtocolContent = contentBean
                parseProtocolSuccess.value = true
            }

            override fun onFail(errorcode: Int, error: String?, exception: Exception?) {
                // The error code itself, not text, is sent as msg for the screen to turn into a
                // dialog.
                mAction.value = LocalLoginAction("showProtocolTipDialog", errorcode)
            }
        })
    }

    fun requestLogin(type: Role, password: String? = null, deviceSn: String? = null) {
        // Each call replaces any earlier localLoginBean, so only the newest attempt receives
        // device info.
        mAction.value = LocalLoginAction("showWaitingDialog")
        localLoginBean = LocalLoginBean(type, password, object : LocalLoginListener {
            override fun loginSuccess(role: Role) {
                mAction.value = LocalLoginAction("dismissWaitingDialog")
                // Cleared on every outcome so that later device_info events are no longer
                // forwarded.
                localLoginBean = null
                loginSuccess.value = role
            }

            override fun updateStateErrorTip(role: Role) {
                mAction.value = LocalLoginAction("dismissWaitingDialog")
                localLoginBean = null
                updateStateError.value = role
            }

            override fun loginFail(role: Role, errorTip: String?) {
                mAction.value = LocalLoginAction("dismissWaitingDialog")
                localLoginBean = null
                // The tip is posted 300 ms after the dismiss action, on the UI thread; errorTip
                // may be null.
                ThreadUtils.runOnUiThreadDelayed({ mAction.value = LocalLoginAction("showTipDialog", errorTip) }, 300)
            }
        }).also { it.deviceSn = deviceSn }
        // Started after the bean is stored, so a device_info event that arrives during the request
        // reaches it.
        localLoginBean?.requestLocalLogin()
    }
}
