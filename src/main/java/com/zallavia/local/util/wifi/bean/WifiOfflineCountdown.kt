/*
 * Runs a 60-second offline countdown for one device and reports each step through
 * DeviceListener.sendDeviceOffline. countdownDeviceOffline arms a one-second ticker on a fixed
 * pool, and every tick re-probes the device with WifiDeviceBean; if the same sn answers, the
 * ticker stops and deviceType returns to NONE. Otherwise each tick reports code 1 with the
 * remaining seconds and decrements them. Reaching zero reports code 2, calls
 * WifiUtil.clearNetWordInfo and sets DEVICE_OFFLINE. clearInfo resets the flags so that a later
 * call can start a new countdown.
 */
package com.zallavia.local.util.wifi.bean

import com.blankj.utilcode.util.ThreadUtils
import com.zallavia.local.util.wifi.WifiUtil
import com.zallavia.local.util.wifi.listener.DeviceListener
import com.zallavia.local.util.wifi.listener.WifiDeviceListener
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * 描述 : 模拟设备的倒计时时间处理
 */
class WifiOfflineCountdown(val deviceListener: DeviceListener) {
    val TAG = "WifiOfflineCountdown"
    val DEFAULT_SECOND = 60 // 设置倒计时时间
    private var deviceSn: String? = null
    var wifiName: String? = null
    var residueCountdownSecond: Int = 0 // 剩余秒数
    var startCountdown = false // 开始倒计时
    var countdownEnd = false // 倒计时结束
    var simpleTask: ThreadUtils.SimpleTask<Boolean>? = null
    var deviceType = WifiOfflineDeviceType.NONE

    ///
    /// 进行倒计时逻辑
    /// @param sn 设备sn
    fun countdownDeviceOffline(sn: String, wifiName: String) {
        Timber.tag(TAG).d(":准备开始:$sn")
        // A repeat call while running does not restart or reset the timer. It re-sends the current
        // remaining seconds with the wifiName passed now, while the stored deviceSn and wifiName
        // stay from the first call.
        if (this.startCountdown) {
            Timber.tag("Test").d("已经开始倒计时了：$residueCountdownSecond")
            deviceType = WifiOfflineDeviceType.COUNTDOWN
            deviceListener.sendDeviceOffline(DeviceOfflineBean(1, residueCountdownSecond, wifiName))
        } else {
            this.deviceSn = sn
            this.wifiName = wifiName
            this.startCountdown = true
            deviceType = WifiOfflineDeviceType.COUNTDOWN
            this.residueCountdownSecond = DEFAULT_SECOND
            dealStartCountdown()
        }
    }

    ///
    /// 处理倒计时的倒计时信息
    private fun dealStartCountdown() {
        try {
            // Cancels any earlier ticker so that only the new one counts down.
            simpleTask?.cancel()
            simpleTask = object : ThreadUtils.SimpleTask<Boolean>() {
                override fun doInBackground(): Boolean {
                    Timber.tag(TAG).d(":进入倒计时:doInBackground:$residueCountdownSecond")
                    // Guards a tick that runs after the count has already reached zero. Returning
                    // false sends onSuccess into the offline branch.
                    if (residueCountdownSecond <= 0) {
                        return false
                    }
                    // 二次校验设备是否已经上线
                    WifiDeviceBean().requestWifiDevice(object : WifiDeviceListener {
                        override fun getDevice(deviceBean: DeviceBean?) {
                            // 设备重新上线，结束倒计时
                            if (deviceBean != null && deviceBean.sn == deviceSn) {
                                stopCountdown()
                                startCountdown = false
                                deviceType = WifiOfflineDeviceType.NONE
                            }
                        }

                        override fun onFail(error: String?, e: Exception?) {
                        }
                    })
                    return true
                }

                override fun onSuccess(result: Boolean?) {
                    try {
                        if (result == false) {
                            countdownEnd = true
                            startCountdown = false
                            simpleTask?.cancel()
                            Timber.tag(TAG).d(":设备准备离线: ")
                            deviceType = WifiOfflineDeviceType.DEVICE_OFFLINE
                            deviceListener.sendDeviceOffline(DeviceOfflineBean(2, 0))
                            WifiUtil.clearNetWordInfo()
                            return
                        } else {
                            Timber.tag(TAG).d(":发送下线通知: $residueCountdownSecond")
                            deviceListener.sendDeviceOffline(
                                DeviceOfflineBean(
                                    1,
                                    residueCountdownSecond,
                                    wifiName
                                )
                            )
                            // The report goes out first and the decrement follows. Starting at 60,
                            // the first tick sends 60 and the sixtieth sends 1, after which the
                            // count reaches 0 and code 2 goes out in the same callback.
                            residueCountdownSecond--
                            if (residueCountdownSecond <= 0) {
                                countdownEnd = true
                                startCountdown = false
                                deviceType = WifiOfflineDeviceType.DEVICE_OFFLINE
                                simpleTask?.cancel()
                                deviceListener.sendDeviceOffline(DeviceOfflineBean(2, 0))
                                WifiUtil.clearNetWordInfo()
                            } else {
                                deviceType = WifiOfflineDeviceType.COUNTDOWN
                            }
                        }
                    } catch (e: Exception) {
                        Timber.tag(TAG).d(e, ":stopCountdown: ")
                    }
                }
            }
            // Two threads with a one-second period. The ticker runs until stopCountdown, a restart
            // or the zero branch cancels it.
            ThreadUtils.executeByFixedAtFixRate(
                2,
                simpleTask,
                1,
                TimeUnit.SECONDS
            )
        } catch (e: Exception) {
            Timber.tag(TAG).d(e, ":stopCountdown: ")
        }
    }

    /**
     * The ticker is cancelled here when the countdown has ended or is still running. The flags are always
     * reset.
     */
    fun clearInfo() {
        if (countdownEnd || startCountdown) {
            stopCountdown()
        }
        countdownEnd = false
        startCountdown = false
        deviceType = WifiOfflineDeviceType.NONE
    }

    fun stopCountdown() {
        try {
            simpleTask?.cancel()
        } catch (e: Exception) {
            Timber.tag(TAG).d(e, ":stopCountdown: ")
        }
    }

    fun isDeviceOffline(): Boolean {
        return deviceType == WifiOfflineDeviceType.DEVICE_OFFLINE
    }

    fun isDeviceOffling(): Boolean {
        // True both during the countdown and after it has ended offline, whereas isDeviceOffline
        // covers only the latter.
        return deviceType == WifiOfflineDeviceType.DEVICE_OFFLINE || deviceType == WifiOfflineDeviceType.COUNTDOWN
    }
}
