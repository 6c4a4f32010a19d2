/*
 * Receives device callbacks and re-posts each one on EventBus as a LocalEventBean under the
 * current model. It carries one inner event whose type is the key and whose data is the payload.
 */
package com.zallavia.local.service

import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.DeviceOfflineBean
import com.zallavia.local.util.wifi.listener.DeviceListener
import org.greenrobot.eventbus.EventBus

/**
 * 把设备信息、WiFi 切换与离线倒计时转成界面事件
 */
class LocalServiceDeviceListener : DeviceListener {
    override fun getDevice(bean: DeviceBean?) {
        // Only a non-null device replaces the cached one, but the event is posted even for null.
        if (bean != null) DeviceUtil.deviceBean = bean
        post("device_info", bean)
    }

    override fun changeWifi() = post("wifi_change", null)

    override fun sendDeviceOffline(offlineBean: DeviceOfflineBean) = post("device_offline", offlineBean)

    private fun post(key: String, data: Any?) {
        EventBus.getDefault().post(LocalEventBean(ModelUtil.getModel(), LocalEventBean(key, null, data)))
    }
}
