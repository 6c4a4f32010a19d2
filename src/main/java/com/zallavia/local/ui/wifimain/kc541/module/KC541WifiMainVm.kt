/*
 * Backs the KC541 Wi-Fi main screen through two observable fields: mAction carries dialog commands
 * and deviceBean holds the current device. requestSystemDetail shows a waiting dialog and runs the
 * KC541 protocol parse. On success it saves the parsed content and queues poll points for
 * collection. It starts the permission-password sender when there are points, then routes to the
 * single- or multi-machine main page by the current system mode. requestIsUpdate and
 * refreshDeviceInfo post ServiceEventBean requests on EventBus, and dealWifiInfo applies a
 * LocalEventBean of type "device_info" to deviceBean.
 */
package com.zallavia.local.ui.wifimain.kc541.module

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.base.util.LocationUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.other.RouteMrg
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.systemmodekc541.bean.SystemModeType
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.analysis.CollectDataUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.device.SubDeviceUtil
import com.zallavia.local.util.password.SendPermissionPassword
import com.zallavia.local.util.protocol.ParseProtocolBean
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.CheckProtocolListener
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean
import com.zallavia.local.util.wifi.bean.DeviceBean
import org.greenrobot.eventbus.EventBus

class KC541WifiMainVm : BaseVM() {

    /**
     * Commands for the screen, keyed by a string such as "showWaitingDialog" or
     * "showProtocolTipDialog", with an optional payload that is a message string or an error code.
     */
    val mAction = BaseLiveData<SelectModeAction>()

    val deviceBean = BaseLiveData<DeviceBean>()

    private fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    private fun showDialog(message : String? = null) {
        mAction.value = SelectModeAction("showWaitingDialog", message)
    }

    /**
     * Scans keyEvent for the first entry of type "device_info" and returns right after it, so
     * later entries are ignored. Data that is not a DeviceBean clears deviceBean to null. Other
     * entry types are skipped, and a null keyEvent leaves deviceBean unchanged.
     */
    fun dealWifiInfo(event: LocalEventBean) {
        event.keyEvent?.let {
            for (bean in it) {
                when(bean.type) {
                    "device_info" -> {
                        if (bean.data is DeviceBean) {
                            deviceBean.value = bean.data
                        }else {
                            deviceBean.value = null
                        }
                        return
                    }
                    else -> { }
                }
            }
        }

    }

    /**
     * The payload is the parse failure's error code, passed on as it is, even when it is null.
     */
    private fun showProtocolTipDialog(message : Int?) {
        mAction.value = SelectModeAction("showProtocolTipDialog",message)
    }

    fun openSettingGps(requestCode: Int) {
        LocationUtils.openGpsSettings(ActivityUtils.getTopActivity(), requestCode)
    }

    fun openSettingWifi(requestCode: Int) {
        LocationUtils.openWifiSettings(ActivityUtils.getTopActivity(), requestCode)
    }

    //系统详情
    fun requestSystemDetail() {
        // Each callback below dismisses this dialog before doing anything else, on both success
        // and failure.
        showDialog(StringUtils.getString(R.string.本地登录_协议解析中))
        val parseProtocolBean = ParseProtocolBean()
        parseProtocolBean.parseProtocolKC541(itemListener = object : CheckProtocolListener {
            override fun onSuccess(contentBean: ProtocolContentBean) {
                dismissDialog()
                ProtocolUtil.saveProtocolInfo(contentBean)
                // The parse result is stored as the main-frame content in multi mode and as the
                // main content otherwise. jumpMain uses the same mode test to pick the page.
                if (DeviceUtil.getSystemMode() == SystemModeType.MULTI_MODE) {
                    //多机模式
                    SubDeviceUtil.mainFrameProtocolContent = contentBean
                }else {
                    //单机模式
                    SubDeviceUtil.mainProtocolContent = contentBean
                }
                val pollQueue = ProtocolUtil.getProtocolBlockPointAll()
                // Polling and the permission-password sender start only when the saved protocol
                // yields block points. Navigation to the main page happens either way.
                if (pollQueue.isNotEmpty()) {
                    CollectDataUtil.addPollQueueData(pollQueue.toMutableList())
                    SendPermissionPassword.startSendPermissionPassword()
                }
                //跳转到首页
                jumpMain(parseProtocolBean.deviceBean)
            }

            override fun onFail(errorcode: Int, error: String?, exception: Exception?) {
                dismissDialog()
                showProtocolTipDialog(errorcode)
            }

        })
    }

    fun initData() {
        deviceBean.value = DeviceUtil.deviceBean
    }

    /**请求升级信息*/
    fun requestIsUpdate(showDialog: Boolean) {
        if (showDialog) {
            showDialog()
        }
        // The request is a ServiceEventBean for the current model that wraps a single
        // "update_info" sub-request. The dialog, when asked for, has no message.
        val serviceEventBean = ServiceEventBean(ModelUtil.getModel(), arrayOf(ServiceEventBean("update_info")))
        EventBus.getDefault().post(serviceEventBean)
    }

    /**刷新设备信息*/
    fun refreshDeviceInfo() {
        // Has the same shape as the update request but asks for "device_info", which is the entry
        // type dealWifiInfo handles.
        val serviceEventBean = ServiceEventBean(ModelUtil.getModel(), arrayOf(ServiceEventBean("device_info")))
        EventBus.getDefault().post(serviceEventBean)
    }

    /**
     * Stores the parsed device item as the inverter device before routing. The page is chosen by
     * the same system-mode test used in onSuccess.
     */
    private fun jumpMain(item: LocalDeviceBean.LocalDeviceItem?) {
        DeviceUtil.inverterDevice = item
        if(DeviceUtil.getSystemMode() == SystemModeType.MULTI_MODE) {
            //多机模式
            RouteMrg.toLocalMainKC541Multi()
        }else {
            //单机模式
            RouteMrg.toLocalMainKC541()
        }
    }
}
