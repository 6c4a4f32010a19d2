/*
 * Holds the Wi-Fi main screen's state in two observable fields: mAction for dialog commands and
 * deviceBean for the current device. initData seeds deviceBean from DeviceUtil, and dealWifiInfo
 * updates it from a "device_info" event. requestDeviceInfo queries the device directly through
 * WifiDeviceBean and keeps a result only when it carries a serial number. requestIsUpdate posts an
 * "update_info" ServiceEventBean on EventBus, optionally with a waiting dialog that has no
 * message.
 */
package com.zallavia.local.ui.wifimain.module

import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.hjq.base.util.LocationUtils
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.WifiDeviceBean
import com.zallavia.local.util.wifi.listener.WifiDeviceListener
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class WifiMainVm : BaseVM() {

    val mAction = BaseLiveData<SelectModeAction>()

    val deviceBean = BaseLiveData<DeviceBean>()

    private fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    private fun showDialog(message : LocalProtocol?) {
        mAction.value = SelectModeAction("showWaitingDialog", message)
    }

    /**
     * Stops at the first "device_info" entry, and data that is not a DeviceBean sets deviceBean to
     * null. A null keyEvent changes nothing.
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
     * Seeds the screen from the device cached in DeviceUtil, which may be null.
     */
    fun initData() {
        deviceBean.value = DeviceUtil.deviceBean
    }

    fun openSettingGps(requestCode: Int) {
        LocationUtils.openGpsSettings(ActivityUtils.getTopActivity(), requestCode)
    }

    fun openSettingWifi(requestCode: Int) {
        LocationUtils.openWifiSettings(ActivityUtils.getTopActivity(), requestCode)
    }

    /**请求升级信息*/
    fun requestIsUpdate(showDialog: Boolean) {
        if (showDialog) {
            showDialog(null)
        }
        val serviceEventBean = ServiceEventBean(ModelUtil.getModel(), arrayOf(ServiceEventBean("update_info")))
        EventBus.getDefault().post(serviceEventBean)
    }

    //获取是否加密
    fun requestDeviceInfo( ) {
        // A reply with an empty or null sn is logged and dropped, so the DeviceUtil cache and
        // deviceBean keep their old values. Failures are only logged.
        val wifiDeviceBean = WifiDeviceBean()
        wifiDeviceBean.requestWifiDevice(object : WifiDeviceListener {
            override fun getDevice(deviceBean: DeviceBean) {
                Timber.tag("Test").d("是否加密设备: 成功" )
                if (!TextUtils.isEmpty(deviceBean.sn)) {
                    DeviceUtil.deviceBean = deviceBean
                    // Qualified with this@WifiMainVm because the callback parameter is also named
                    // deviceBean.
                    this@WifiMainVm.deviceBean.value = deviceBean
                }
            }

            override fun onFail(error: String?, exception: Exception?) {
                Timber.tag("Test").d( "是否加密设备 失败: $error" )
            }
        })
    }
}
