/*
 * Reads which language a KC541 device is set to, using the same two steps as the login task:
 * device lookup, then a status POST. Results go to statusInfoListener. Unlike the login task, it
 * does not compare the device language with the app's or check the upgrade status. It maps the
 * reported language to a LanguageBean. The listener is the only state, and it must be set before
 * execute.
 */
package com.zallavia.local.ui.loginkc541.bean

import android.util.Log
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.loginkc541.listener.KC541StatusInfoListener
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.WifiDeviceBean
import com.zallavia.local.util.wifi.listener.WifiDeviceListener
import com.zallavia.main.ui.language.LanguageBean
import timber.log.Timber

/**
 * 类   名：KC541 系列 获取系统状态 任务
 */
class KC541StatusTask {
    /**
     * Receives start, then finish followed by one of deviceFail, failTip or getLanguage.
     */
    var statusInfoListener: KC541StatusInfoListener? = null

    fun execute() {
        statusInfoListener?.start()
        //是否加密设备
        WifiDeviceBean().requestWifiDevice(object : WifiDeviceListener {
            // A device that is not KC541 is reported through deviceFail, kept apart from network
            // failures, which go to failTip.
            override fun getDevice(deviceBean: DeviceBean) {
                //是加密设备
                Log.d("Test", "是否加密设备: 成功")
                if (DeviceUtil.isKC541Device(deviceBean)) {
                    //KC541系列设备
                    requestStatusInfo()
                } else {
                    //不是KC541系列设备
                    statusInfoListener?.finish()
                    statusInfoListener?.deviceFail(StringUtils.getString(R.string.非工商业储能系统))
                }
            }

            override fun onFail(error: String?, e: java.lang.Exception?) {
                //非加密设备
                Log.d("Test", "是否加密设备 失败: $error")
                statusInfoListener?.finish()
                statusInfoListener?.failTip(StringUtils.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    /**
     * Sends the same status request as the login task, with no body. A failed request is reported
     * through failTip after finish.
     */
    private fun requestStatusInfo(){
        ZallaviaHttp.ZallaviaBuild<KC541StatusInfo>()
            .setUrl(API.getStatusInfoKC541())
            .setMode(ZallaviaHttpMode.POST)
            .setCallback(object : SimpleCallback<KC541StatusInfo> {
                override fun onStart() {

                }

                override fun onSuccess(t: KC541StatusInfo?) {
                    dealStatusInfo(t)
                }

                override fun onFail(error: String?, e: java.lang.Exception?) {
                    Timber.tag("Test").d(e, "请求心跳异常：")
                    statusInfoListener?.finish()
                    statusInfoListener?.failTip(StringUtils.getString(R.string.网络提示_请稍后重试))
                }

                override fun onfinish() {

                }
            }).excuse()
    }

    /**
     * Maps the status language to a LanguageBean using the same ids as the login check: ZH is 1,
     * EN is 2 and PL is 3. Any other language value, like a null reply, ends with failTip.
     */
    private fun dealStatusInfo(t: KC541StatusInfo?) {
        val data = t
        if (data == null) {
            //请求数据失败
            statusInfoListener?.finish()
            statusInfoListener?.failTip(StringUtils.getString(R.string.网络提示_请稍后重试))
        } else {
            //语言
            val language = data.language
            if (language == KC541LanguageStatus.LANGUAGE_ZH) {
                statusInfoListener?.finish()
                statusInfoListener?.getLanguage(LanguageBean(1, "中文", false))
            } else if (language == KC541LanguageStatus.LANGUAGE_EN) {
                statusInfoListener?.finish()
                statusInfoListener?.getLanguage(LanguageBean(2, "English", false))
            } else if (language == KC541LanguageStatus.LANGUAGE_PL) {
                statusInfoListener?.finish()
                statusInfoListener?.getLanguage(LanguageBean(3, "Polski", false))
            } else {
                statusInfoListener?.finish()
                statusInfoListener?.failTip(StringUtils.getString(R.string.未知语言))
            }
        }
    }
}
