/*
 * Runs one periodic heartbeat check for the KC541 device. The background step only checks whether
 * the heartbeat is still enabled. The main-thread step then posts a status request carrying the
 * device cookie. The outcome updates the shared state in KC541DeviceHeartbeatTask, which owns the
 * on/off flag, the failure count and the stop logic.
 */
package com.zallavia.local.util.device.kc541heartbeat

import com.blankj.utilcode.util.ThreadUtils
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.loginkc541.bean.KC541StatusInfo
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.wifi.WifiUtil
import timber.log.Timber

class HeartbeatCheckTask : ThreadUtils.SimpleTask<Boolean>() {
    /**
     * Returning false when the heartbeat has been turned off also stops the schedule, so onSuccess
     * skips the request.
     */
    override fun doInBackground(): Boolean {
        if (!KC541DeviceHeartbeatTask.isStartHeartbeat) {
            Timber.tag("Test").d("停止心跳，应停止定时")
            KC541DeviceHeartbeatTask.stopHeartbeat()
            return false
        }


        return true
    }

    override fun onSuccess(result: Boolean?) {

        Timber.tag("Test").d("检查心跳检测")
        if (result == true) {
            val map: MutableMap<String, String?> = HashMap()
            map["Cookie"] = DeviceUtil.getKC541Cookie()
            ZallaviaHttp.ZallaviaBuild<KC541StatusInfo>()
                .setMode(ZallaviaHttpMode.POST)
                .setUrl(API.getStatusInfoKC541())
                .addHeadParam("Cookie", DeviceUtil.getKC541Cookie())
                .setCallback(object : SimpleCallback<KC541StatusInfo> {
                    override fun onStart() {}
                    override fun onfinish() {}
                    // Failures while the device is reported offline neither count toward
                    // errorCount nor reset it.
                    override fun onFail(error: String?, e: Exception?) {
                        Timber.tag("Test").d(e, "请求心跳异常：")
                        if (WifiUtil.isDeviceOffling()) {
                            Timber.tag("Test").d("请求心跳异常：设备离线中")
                        } else {
                            // Only a success resets the count, so the fifth counted failure in a
                            // row (count 5 > 4) reports connectException and stops the heartbeat.
                            KC541DeviceHeartbeatTask.errorCount++
                            if (KC541DeviceHeartbeatTask.errorCount > 4) {
                                KC541DeviceHeartbeatTask.heartBeatListener.connectException()
                                KC541DeviceHeartbeatTask.stopHeartbeat()
                            }
                        }
                    }

                    override fun onSuccess(t: KC541StatusInfo?) {
                        KC541DeviceHeartbeatTask.errorCount = 0
                        KC541DeviceHeartbeatTask.dealStatusInfo(t)
                    }
                }).excuse()
        }

    }
}
