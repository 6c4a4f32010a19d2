/*
 * Looks up the device over two endpoints at once, API.getDev() and API.devHtpps, and parses each
 * JSON reply into a DeviceBean. Each endpoint retries on its own. Whichever one succeeds records
 * which endpoint answered in ModelUtil.encryptionMode before reporting the bean, so both may
 * report and the flag keeps the last value written. The two failure flags belong to the instance,
 * and WifiDeviceUtil and WifiOfflineCountdown build a fresh one per lookup, so onFail reflects
 * only that lookup.
 */
package com.zallavia.local.util.wifi.bean

import com.alibaba.fastjson.JSON
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.wifi.WifiUtil
import com.zallavia.local.util.wifi.listener.WifiDeviceListener
import timber.log.Timber

/**
 * 描述 : wifi设备信息的获取
 */
class WifiDeviceBean {


    private var reqeustHttpsFail = false
    private var reqeustHttpFail = false

    fun requestWifiDevice(listener: WifiDeviceListener?) {
        // Both requests start without waiting for each other, so the listener may receive
        // getDevice twice, in either order.
        requestHttpDevice(listener)
        requestHttpsDevice(listener)
    }

    private fun requestHttpsDevice(deviceListener: WifiDeviceListener?, errorCount: Int = 0) {
        ZallaviaHttp.ZallaviaBuild<String?>().setUrl(API.devHtpps).setCallback(object : SimpleCallback<String?> {
            override fun onStart() {
            }

            override fun onSuccess(t: String?) {
                if (t != null) {
                    ModelUtil.encryptionMode = true
                    val deviceBean: DeviceBean = dealDeviceInfo(t)
                    Timber.tag(WifiUtil.TAG).d("加密wifi: deviceBean：$deviceBean")
                    deviceListener?.getDevice(deviceBean)
                }
            }

            override fun onFail(error: String?, e: Exception?) {
                Timber.tag(WifiUtil.TAG).d("requestHttpsDevice: $error")
                // Retries while errorCount is 0, 1 or 2, so one call makes at most four attempts.
                // The fourth failure marks this endpoint as given up.
                if (errorCount <= 2) {
                    requestHttpsDevice(deviceListener, errorCount + 1)
                } else {
                    reqeustHttpsFail = true
                    // onFail is reported only after both endpoints have given up, from whichever
                    // gives up second, and it carries that endpoint's error.
                    if (reqeustHttpsFail && reqeustHttpFail) {
                        deviceListener?.onFail(error, e)
                    }
                }
            }

            override fun onfinish() {
            }
        }).excuse()
    }

    private fun requestHttpDevice(deviceListener: WifiDeviceListener?, errorCount: Int = 0) {
         ZallaviaHttp.ZallaviaBuild<String?>()
            .setUrl(API.getDev())
            .setCallback(object : SimpleCallback<String?> {
                override fun onStart() {
                }

                override fun onSuccess(t: String?) {
                    if (t != null) {
                        // False marks that the plain endpoint answered; the other path sets true.
                        ModelUtil.encryptionMode = false
                        val deviceBean: DeviceBean = dealDeviceInfo(t)
                        Timber.tag(WifiUtil.TAG).d("非加密wifi: deviceBean：$deviceBean")
                        deviceListener?.getDevice(deviceBean)
                    }
                }

                override fun onFail(error: String?, e: Exception?) {
                    Timber.tag(WifiUtil.TAG).d("requestHttpDevice: $error")
                    if (errorCount <= 2) {
                        requestHttpDevice(deviceListener, errorCount + 1)
                    } else {
                        reqeustHttpFail = true
                        if (reqeustHttpsFail && reqeustHttpFail) {
                            deviceListener?.onFail(error, e)
                        }
                    }
                }

                override fun onfinish() {
                }
            }).excuse()
    }

    /**
     * Missing keys fall back to 0 for isDB and hwType, -1 for sysMode and null for name, sn and
     * version. The JSON parse is not guarded here, so a malformed reply throws out of the success
     * callback.
     */
    private fun dealDeviceInfo(jsonStr: String): DeviceBean {
        val deviceInfo = DeviceBean()
        val json = JSON.parseObject(jsonStr)
        val sn = json.getString("sn")
        val softVer = json.getString("sw")
        val isDB = if (json.containsKey("isDB")) {
            json.getIntValue("isDB")
        } else {
            0
        }

        var hwType = if (json.containsKey("hwType")){
            json.getIntValue("hwType")
        }else{
            0
        }

        val name = if (json.containsKey("name")) {
            json.getString("name")
        } else {
            null
        }
        val sysMode = if (json.containsKey("sysMode")) {
            json.getIntValue("sysMode")
        } else {
            -1
        }

        deviceInfo.name = name
        deviceInfo.sn = sn
        deviceInfo.version = softVer
        deviceInfo.isDB = isDB
        deviceInfo.sysMode = sysMode
        deviceInfo.hwType = hwType

        return deviceInfo
    }
}
