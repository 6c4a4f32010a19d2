/*
 * Asks the server for upgrade information and copies the upgrade status of the first device into
 * the shared DeviceUtil.deviceBean. The listener then gets that shared bean whether or not the
 * request succeeded, so on failure the caller sees the bean unchanged.
 */
package com.zallavia.local.util.bluetooth

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.wifi.listener.DeviceListener
import timber.log.Timber

object BluetoothDeviceUtil {

    fun requestDeviceUpdate(deviceListener: DeviceListener?) {
        ZallaviaHttp.ZallaviaBuild<String?>()
            .setUrl(API.getUpgrade())
            .setCallback(object : SimpleCallback<String?> {
                override fun onSuccess(receiveData: String?) {
                    if (null != receiveData) {
                        Timber.tag("BluetoothAnalysisDevice").d("解析升级状态数据：${receiveData}")
                        val objectJson: JSONObject = JSON.parseObject(receiveData)
                        // Only the first entry of the "inv" array is read. Any other entries are
                        // ignored, and a missing or empty array leaves the status untouched.
                        if (objectJson.containsKey("inv")) {
                            val jsonArray: JSONArray? = objectJson.getJSONArray("inv")
                            if (jsonArray != null && !jsonArray.isEmpty()) {
                                val deviceJson: JSONObject? = jsonArray.getJSONObject(0)
                                if (deviceJson != null) {
                                    // With fastjson, getIntValue gives 0 when "status" is missing.
                                    // For example, {"inv":[{"status":2}]} sets status to 2, and
                                    // the write is skipped when deviceBean is null.
                                    val status: Int = deviceJson.getIntValue("status")
                                    DeviceUtil.deviceBean?.status = status
                                    Timber.tag("BluetoothAnalysisDevice").d("解析升级状态：${status}")
                                }
                            }
                        }
                        // The listener is called only when the body is non-null. A successful
                        // request with a null body never reaches it.
                        deviceListener?.getDevice(DeviceUtil.deviceBean)
                    }
                }

                override fun onStart() {}
                override fun onFail(error: String?, e: java.lang.Exception?) {
                    deviceListener?.getDevice(DeviceUtil.deviceBean)
                }

                override fun onfinish() {}
            })
            .excuse()
    }
}
