/*
 * Fetches the KC541 system detail over HTTP and turns the JSON reply into a LocalDeviceItem for
 * the caller. requestDeviceInfo starts the request. A successful body goes to dealDeviceInfo,
 * which delivers the parsed item through the listener's getDevice. A transport failure goes to the
 * listener's onError instead. Every listener call uses a safe call, so a null listener simply
 * drops the outcome.
 */
package com.zallavia.local.util.protocol.kc541systemdetail

import com.alibaba.fastjson.JSON
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.util.protocol.ProtocolUtil
import timber.log.Timber

class KC541SystemDetail {
    fun requestDeviceInfo(kC541DeviceInfoListener: KC541DeviceInfoListener?) {
        ZallaviaHttp.ZallaviaBuild<String>()
            .setUrl(API.getSystemDetailKC541())
            .setCallback(object :SimpleCallback<String>{
                override fun onStart() {

                }

                override fun onSuccess(t: String?) {
                    // The raw body is handed on unparsed; a body that fails to parse still reaches
                    // the listener, as getDevice(null).
                    dealDeviceInfo(t,kC541DeviceInfoListener)
                }

                override fun onfinish() {

                }

                override fun onFail(error: String?, e: Exception?) {
                    Timber.tag("KC541SystemDetail").d(e,"设备数据异常：${error}")
                    kC541DeviceInfoListener?.onError(error)
                }
            }).excuse()
    }

    private fun dealDeviceInfo(t: String?, kC541DeviceInfoListener: KC541DeviceInfoListener?) {
        try {
            // Any exception from here on, including a null or malformed body, is caught below and
            // reported as getDevice(null).
            val jsonObject = JSON.parseObject(t)

            val comm_type = jsonObject.getString("comm_type")
            val addr = jsonObject.getString("addr")
            val dev_type = jsonObject.getIntValue("dev_type")
            val pro_type = jsonObject.getIntValue("pro_type")
            val pro_ver = jsonObject.getString("pro_ver")

            // Each code is zero-padded to four digits and the two are joined. For example,
            // dev_type 12 and pro_type 3 give "00120003", which is then the key for
            // getDeviceTypeName. With fastjson getIntValue, a missing field reads as 0 and gives
            // "0000".
            val dev_type_read = String.format("%04d", dev_type)
            val pro_type_read = String.format("%04d", pro_type)
            val deviceType = "${dev_type_read}${pro_type_read}"

            val localDeviceItem = LocalDeviceBean.LocalDeviceItem()
            localDeviceItem.deviceType = deviceType
            localDeviceItem.deviceTypeDesc = ProtocolUtil.getDeviceTypeName(deviceType)
            localDeviceItem.comm_type = comm_type
            localDeviceItem.addr = addr
            localDeviceItem.prw = pro_ver
            kC541DeviceInfoListener?.getDevice(localDeviceItem)
        }catch (e:java.lang.Exception){
            Timber.tag("KC541SystemDetail").d(e,"设备数据异常：")
            kC541DeviceInfoListener?.getDevice(null)
        }
    }



}
