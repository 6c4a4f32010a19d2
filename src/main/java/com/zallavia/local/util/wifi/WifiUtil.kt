package com.zallavia.local.util.wifi

import android.content.Context
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.dcdc.bean.DCDCAddressBean
import com.zallavia.local.ui.dcdc.util.DCDCUtil
import com.zallavia.local.ui.deviceaddress.util.DCACUtil
import com.zallavia.local.ui.electricinfo.bean.DateBean
import com.zallavia.local.ui.electricinfo.util.ElectricInfoUtil
import com.zallavia.local.ui.faultrecord.bean.FaultRecordListBean
import com.zallavia.local.ui.faultrecord.util.FaultRecordUtil
import com.zallavia.local.ui.localhistory.bean.RecordIndexBean
import com.zallavia.local.ui.localhistory.util.history.HistoryUtil
import com.zallavia.local.ui.upgrade.util.upgrade.UpgradeUtil
import com.zallavia.local.ui.upgradecollect.util.CollectUpgradeUtil
import com.zallavia.local.ui.upgradekc541.selectupgradefile.bean.UpgradeFileKC541
import com.zallavia.local.ui.upgradekc541.startupgrade.bean.UpgradeDeviceInfoBean
import com.zallavia.local.util.analysis.CollectDataUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.device.kc541heartbeat.KC541DeviceHeartbeatTask
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.DeviceOfflineBean
import com.zallavia.local.util.wifi.bean.WifiOfflineCountdown
import com.zallavia.local.util.wifi.listener.DeviceListener
import timber.log.Timber

/**
 * WiFi 模式引擎：轮询采集器（/getdev.cgi），断开后离线倒计时，执行界面发来的命令（采集队列、记录、升级……）
 */
object WifiUtil {
    const val TAG = "WifiUtil"

    private var serviceListener: DeviceListener? = null
    private var countdown: WifiOfflineCountdown? = null

    /** 轮询结果：有应答则停止倒计时并上报，无应答由 WifiDeviceBean 的失败回调不触发；切换热点时开始倒计时 */
    private val pollListener = object : DeviceListener {
        override fun getDevice(bean: DeviceBean?) {
            if (bean != null) {
                countdown?.stopCountdown()
                val old = DeviceUtil.deviceBean
                if (old?.sn != null && bean.sn != old.sn) {
                    changeWifi()
                    return
                }
            }
            serviceListener?.getDevice(bean)
        }

        override fun changeWifi() {
            val sn = DeviceUtil.deviceBean?.sn
            if (sn != null) countdown?.countdownDeviceOffline(sn, DeviceUtil.wifiName ?: "")
            serviceListener?.changeWifi()
        }

        override fun sendDeviceOffline(offlineBean: DeviceOfflineBean) {
            serviceListener?.sendDeviceOffline(offlineBean)
        }
    }

    fun intiWifi(context: Context, listener: DeviceListener) {
        serviceListener = listener
        countdown = WifiOfflineCountdown(listener)
    }

    fun dealEventData(event: ServiceEventBean) {
        event.keyEvent?.forEach { it?.let(::dealEvent) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun dealEvent(bean: ServiceEventBean) {
        Timber.tag(TAG).d("命令：${bean.type}")
        val data = bean.data
        when (bean.type) {
            "wifi_start_listening", "login_success" -> WifiDeviceUtil.requestDeviceSnAndVersion(pollListener)
            "device_info" -> WifiDeviceUtil.requestDeviceSnAndVersion(pollListener)
            ServiceEventBean.update_info, ServiceEventBean.update_info_collect -> WifiDeviceUtil.requestDeviceUpdate(serviceListener)
            "login_exit" -> {
                CollectDataUtil.stopQueue()
                CollectDataUtil.clearData()
                KC541DeviceHeartbeatTask.stopHeartbeat()
            }
            "start_queue" -> {
                CollectDataUtil.startQueue()
                if (DeviceUtil.isKC541Device()) KC541DeviceHeartbeatTask.startHeartbeat()
            }
            ServiceEventBean.stop_queue -> CollectDataUtil.stopQueue()
            "poll_queue" -> CollectDataUtil.addPollQueueData((data as? List<BlockPointBean>)?.toMutableList())
            "temporary_queue" -> CollectDataUtil.addTemporaryQueueData((data as? List<BlockPointBean>)?.toMutableList(), bean.isStart)
            "control_queue" -> CollectDataUtil.addControlQueueData(data as? String)
            "history_record_count" -> HistoryUtil.requestHistoryCount(data as? BlockPointBean)
            "history_record" -> HistoryUtil.requestHistory(data as? RecordIndexBean)
            "fault_record_count" -> FaultRecordUtil.requestReCordCount()
            "fault_record_list" -> FaultRecordUtil.requestRecordList(data as? FaultRecordListBean)
            "electric_info_month" -> ElectricInfoUtil.requestMonthInfo(data as? DateBean)
            "electric_info_year" -> ElectricInfoUtil.requestYearInfo(data as? DateBean)
            "dcdc_battery_number" -> (data as? Int)?.let { DCDCUtil.setBatteryNumber(it) }
            "dcdc_battery_info" -> DCDCUtil.requestDCDCBatteryInfo()
            "dcdc_battery_save_info" -> DCDCUtil.saveDCDCBatteryInfo(data as? MutableList<DCDCAddressBean>)
            "dcac_save_info" -> DCACUtil.INSTANCE.saveDCDCBatteryInfo(data as? List<DCDCAddressBean>)
            ServiceEventBean.start_upgrade -> UpgradeUtil.startUpgrade(bean.filePath)
            ServiceEventBean.start_upgrade_collect -> CollectUpgradeUtil.startUpgrade(bean.filePath)
            "upload_file_info_collect" -> (data as? UpgradeDeviceInfoBean)?.let { UpgradeFileKC541(it).startUpgradeFile() }
            "kc541_heartbeat_stop" -> KC541DeviceHeartbeatTask.stopHeartbeat()
        }
    }

    /** 采集器是否处于离线倒计时或已离线 */
    fun isDeviceOffling() = countdown?.isDeviceOffling() == true

    /** 离线后清除设备与队列 */
    fun clearNetWordInfo() {
        CollectDataUtil.stopQueue()
        CollectDataUtil.clearData()
        KC541DeviceHeartbeatTask.stopHeartbeat()
        DeviceUtil.deviceBean = null
    }

    fun clearInfo(context: Context) {
        WifiDeviceUtil.requestDeviceSnAndVersion(null)
        countdown?.clearInfo()
        countdown = null
        serviceListener = null
    }
}
