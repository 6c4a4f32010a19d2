/*
 * Sends local HTTP requests to the device. requestData wraps a data string with the device address
 * and a link-type flag into a JSON POST to the Fdbg endpoint. requestUpgradeInfo fetches the
 * upgrade status, and dealDeviceUpdateInfo parses that reply. It writes status, upgrade type and
 * progress onto the shared DeviceUtil.deviceBean, then hands that bean to the listener.
 */
package com.zallavia.local.util

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.wifi.bean.InvBean
import com.zallavia.local.util.wifi.listener.SimpleDeviceListener
import timber.log.Timber

object HttpThroughUtil {

    /**
     * address and isTcp default to DeviceUtil's current values, read on each call. comm_type is 1
     * for TCP and 0 otherwise.
     */
    fun <T> requestData(
        data: String?,
        address: Int = DeviceUtil.getAddress(),
        isTcp: Boolean = DeviceUtil.isTCP(),
        callback: SimpleCallback<T>
    ) {
        val jsonObject = JSONObject()
        jsonObject.put("data", data)
        jsonObject.put("addr", address)
        if (isTcp) {
            jsonObject.put("comm_type", 1)
        } else {
            jsonObject.put("comm_type", 0)
        }
        ZallaviaHttp.ZallaviaBuild<T>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.getFdbg())
            .setJson(jsonObject.toJSONString())
            .setCallback(callback)
            .excuse()
    }

    /**
     * 请求升级状态
     */
    fun requestUpgradeInfo(listener: SimpleDeviceListener?) {
        ZallaviaHttp.ZallaviaBuild<String>()
            .setUrl(API.getUpgrade())
            .setCallback(object : SimpleCallback<String> {
                override fun onStart() {
                }

                override fun onSuccess(t: String?) {
                    Timber.tag("KC541UpgradeUtil").d("升级信息：$t")
                    // A null body reaches neither dealDeviceUpdateInfo nor the listener, while a
                    // failed request calls the listener with null.
                    if (t != null) {
                        dealDeviceUpdateInfo(t,listener)
                    }
                }

                override fun onfinish() {
                }

                override fun onFail(error: String?, exception: Exception?) {
                    listener?.getDevice(null)
                }

            })
            .excuse()
    }

    /**
     * 请求升级状态处理
     */
    private fun dealDeviceUpdateInfo(
        updateStr: String,
        listener: SimpleDeviceListener?
    ) {
        try {
            val jsonObject = JSON.parseObject(updateStr)
            // getIntValue gives 0 for a missing key, so absent progress fields end up as 0 on the
            // bean.
            val uploadStatus= jsonObject.getIntValue("upprogress")
            val downloadStatus= jsonObject.getIntValue("dnprogress")
            var status = 0
            //设备更新
            var upgradeType: String? = null
            // For KC541 and European storage devices, status and upgradeType come from top-level
            // fields when upgradeType is present. Otherwise upgradeType stays null and status may
            // come from inv below.
            if ((DeviceUtil.isKC541Device()||DeviceUtil.isEuropeanStorageDevice()) && jsonObject.containsKey("upgradeType")) {
                upgradeType = jsonObject.getString("upgradeType")
                status = jsonObject.getIntValue("status")
            }
            if (jsonObject.containsKey("inv")) {
                val inv = JSON.parseArray(jsonObject.getString("inv"), InvBean::class.java)
                if (inv.isNotEmpty()) {
                    // For example, inv [{status:2}] on another device type sets status to 2. On a
                    // KC541 the whole list is stored on the bean and status keeps its top-level
                    // value or 0.
                    if (DeviceUtil.isKC541Device()||DeviceUtil.isEuropeanStorageDevice()) {
                        DeviceUtil.deviceBean?.inv = inv
                    } else {
                        status = inv[0].status
                    }
                }
            }
            // Each field is written even when its key was absent, replacing old values with 0 or
            // null. With no cached bean nothing is stored.
            DeviceUtil.deviceBean?.status = status
            DeviceUtil.deviceBean?.upgradeType = upgradeType
            DeviceUtil.deviceBean?.updateProgress = uploadStatus
            DeviceUtil.deviceBean?.downloadProgress = downloadStatus
        } catch (e: Exception) {
            // A parse failure skips the bean writes, but the listener below is still called with
            // the bean as it stands.
            e.printStackTrace()
        }

        listener?.getDevice(DeviceUtil.deviceBean)
    }
}
