/*
 * Reads and classifies the phone's current Wi‑Fi connection, polls the local device for its
 * identity and upgrade state, and maps raw values to UI levels and strings.
 * requestDeviceSnAndVersion keeps one shared simpleTask that re-runs a WifiDeviceBean lookup every
 * 4 seconds, cancelling any earlier poller first. requestDeviceUpdate fetches the upgrade endpoint
 * once, folds the reply into the shared DeviceUtil.deviceBean through dealDeviceUpdateInfo, and
 * then hands that same bean to the listener.
 */
package com.zallavia.local.util.wifi

import android.content.Context
import android.net.wifi.WifiManager
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.R
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.WifiDeviceBean
import com.zallavia.local.util.wifi.listener.DeviceListener
import com.zallavia.local.util.wifi.listener.WifiDeviceListener
import timber.log.Timber
import java.util.concurrent.TimeUnit

object WifiDeviceUtil {

    /**
     * 是wifi名称
     */
    fun checkWIfiName(wifiName: String?): Boolean {
        // Null and empty names both fail. Any other name passes if it has one of the three
        // prefixes or contains "unknown", so "SN_01" passes and "Home" fails.
        val notEmpty = !TextUtils.isEmpty(wifiName)
        val name = wifiName ?: ""
        return notEmpty
                && (name.startsWith("KC_")
                || name.startsWith("EAP-")
                || name.startsWith("SN_")
                || name.contains("unknown")
                )
    }

    /**
     * 获取wifi名称
     */
    fun getWifiName(context: Context?): String {
        var result = ""
        val wifiManager = context?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        if (!TextUtils.isEmpty(wifiInfo.ssid)) {
            result = wifiInfo.ssid.replace("\"", "") //返回一个名字例如："NETGEAR78"
        }
        // When the connection info gives nothing usable (empty, or containing "unknown"), the name
        // from NetworkUtils.getSSID replaces it.
        if (TextUtils.isEmpty(result) || result.contains("unknown")) {
            result = "" + NetworkUtils.getSSID()
        }
        Timber.tag(WifiUtil.TAG).d("wifi 名称: $result")
        return result
    }

    // 设备信号强度
    fun getWifiSignLevel(rssi: String?): Int {
        // Only null maps straight to level 0, and a non-numeric string makes toInt throw.
        // Thresholds are checked from weakest upward, so "-70" fails < -73, passes < -65 and gives
        // 3.
        val value = rssi?.toInt()
        return when {
            value == null -> 0
            value < -89 -> 0  // < -89
            value < -81 -> 1  // -81~-89
            value < -73 -> 2  // -73~-81
            value < -65 -> 3  //  -65~-73
            else -> 4         //  -65~0
        }
    }

    /**
     * Shared across calls so that a new request can cancel the previous poller.
     */
    var simpleTask: ThreadUtils.SimpleTask<Boolean>? = null

    // 循环请求设备sn和版本号
    fun requestDeviceSnAndVersion(deviceListener: DeviceListener?) {
        // Cancelling happens before the model check, so a call outside Wi‑Fi model still stops an
        // existing poller.
        simpleTask?.let { ThreadUtils.cancel(it) }

        if (!ModelUtil.isWifiModel()) {
            return
        }

        simpleTask = object : ThreadUtils.SimpleTask<Boolean>() {
            override fun doInBackground(): Boolean {
                // The lookup is asynchronous, so doInBackground returns as soon as the requests
                // are issued. Failures are dropped here and the next tick simply tries again.
                WifiDeviceBean().requestWifiDevice(object : WifiDeviceListener {
                    override fun getDevice(deviceBean: DeviceBean?) {
                        deviceListener?.getDevice(deviceBean)
                    }

                    override fun onFail(error: String?, e: Exception?) {
                    }
                })
                return true
            }

            override fun onSuccess(result: Boolean?) {
            }
        }
        // Repeats every 4 seconds until the next call to this method cancels it.
        ThreadUtils.executeByCachedAtFixRate(simpleTask, 4, TimeUnit.SECONDS)
    }

    /// 获取设备是否处于升级的状态
    fun requestDeviceUpdate(deviceListener: DeviceListener?) {
        ZallaviaHttp.ZallaviaBuild<String?>()
            .setUrl(API.getUpgrade())
            .setCallback(object : SimpleCallback<String?> {
                override fun onStart() {
                }

                override fun onSuccess(t: String?) {
                    if (t != null) {
                        dealDeviceUpdateInfo(t)
                        deviceListener?.getDevice(DeviceUtil.deviceBean)
                    }
                }

                override fun onFail(error: String?, e: Exception?) {
                }

                override fun onfinish() {
                }
            }).excuse()

    }

    /**
     * 处理升级信息
     */
    private fun dealDeviceUpdateInfo(updateStr: String?) {
        try {
            val json = JSON.parseObject(updateStr)
            var upprogress = json.getIntValue("upprogress")
            var dnprogress = json.getIntValue("dnprogress")
            var invStatus = 0
            if (json.containsKey("inv")) {
                val invJArr = json.getJSONArray("inv")
                if (!invJArr.isEmpty()) {
                    invStatus = invJArr.getJSONObject(0).getIntValue("status")
                }
            }

            // 从机状态的处理
            if (json.containsKey("gat") && invStatus != 1 && invStatus != 2) {
                val gatList = json.getJSONArray("gat")
                if (!gatList.isEmpty()) {
                    val gatMap = gatList.getJSONObject(0)
                    val status = gatMap.getIntValue("status")
                    if (status > 0) {
                        if (gatMap.containsKey("dnprogress"))
                            dnprogress = gatMap.getIntValue("dnprogress")
                        if (gatMap.containsKey("upprogress"))
                            upprogress = gatMap.getIntValue("upprogress")
                        invStatus = status
                    }
                }
            }

            // Nothing is stored when DeviceUtil.deviceBean is null. Malformed JSON throws before
            // these writes, lands in the catch and leaves the bean untouched.
            DeviceUtil.deviceBean?.status = invStatus
            DeviceUtil.deviceBean?.updateProgress = upprogress
            DeviceUtil.deviceBean?.downloadProgress = dnprogress
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    ///
    /// Wifi 和设备的状态处理
    /// status
    /// - unknown (未知状态)
    /// - connecting (连接中)
    /// - disconnecting (取消连接)
    /// - disconnected (断开连接)(原始的两种情况，手动断开、上电等)
    /// - offline (失联)
    /// - connected (已连接)
    fun getWIfiStatusDesc(state: String?): String {
        // Only the exact string "connected" gives the connected text. Null and every other state,
        // including "connecting", give the not-connected text.
        return when (state) {
            "connected" -> {
                StringUtils.getString(R.string.网络配置_已连接)  // 设备wifi已连接
            }
            else -> {
                StringUtils.getString(R.string.网络配置_未连接) // 设备wifi已断开
            }
        }
    }
}
