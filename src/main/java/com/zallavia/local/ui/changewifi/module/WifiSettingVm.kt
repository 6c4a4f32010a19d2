/*
 * Wraps three device HTTP requests and publishes each outcome through LiveData for an observing
 * screen. refreshHeadInfo and refreshWifiList store the parsed bean in currentWifiInfo or
 * wifiScan, and setWifiPassword posts the SSID and password as JSON and reduces the reply to a
 * Boolean in wifiResult. Waiting-dialog requests go out through mAction as SelectModeAction
 * commands, so the observer must map "showWaitingDialog" and "dismissWaitingDialog" to its own
 * dialog.
 */
package com.zallavia.local.ui.changewifi.module

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.changewifi.bean.LocalWifiInfo
import com.zallavia.local.ui.changewifi.bean.WifiScanBean
import com.zallavia.local.ui.selectmode.action.SelectModeAction

class WifiSettingVm : BaseVM() {

    /**
     * Carries one-shot UI commands such as the dialog show and hide requests; observers switch on
     * the action string.
     */
    val mAction = BaseLiveData<SelectModeAction?>()
    val currentWifiInfo = BaseLiveData<LocalWifiInfo>()
    val wifiScan = BaseLiveData<WifiScanBean>()
    val wifiResult = BaseLiveData<Boolean>()

    /**
     * The dialog is shown only when the caller asks, but onfinish sends the hide command either
     * way.
     */
    fun refreshHeadInfo(isShowDialog: Boolean = false) {
        if (isShowDialog) {
            showDialog(null)
        }
        ZallaviaHttp.ZallaviaBuild<LocalWifiInfo>()
            .setUrl(API.getStainfo())
            .setCallback(object : SimpleCallback<LocalWifiInfo> {
                override fun onSuccess(t: LocalWifiInfo) {
                    currentWifiInfo.value = t
                }

                // A failed request leaves currentWifiInfo untouched, so observers keep the last
                // value and get no error signal.
                override fun onFail(error: String?, e: Exception?) {

                }

                override fun onStart() {
                }

                override fun onfinish() {
                    dismissDialog()
                }
            }).excuse()
    }

    fun refreshWifiList(isShowDialog: Boolean = false) {
        if (isShowDialog) {
            showDialog(null)
        }
        ZallaviaHttp.ZallaviaBuild<WifiScanBean>()
            .setUrl(API.getWifiScan())
            .setCallback(object : SimpleCallback<WifiScanBean> {
                override fun onSuccess(t: WifiScanBean) {
                    wifiScan.value = t
                }

                override fun onFail(error: String?, e: Exception?) {

                }

                override fun onStart() {
                }

                override fun onfinish() {
                    dismissDialog()
                }
            }).excuse()
    }

    private fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    private fun showDialog(message: String?) {
        mAction.value = SelectModeAction("showWaitingDialog", message)
    }

    /**
     * Here the dialog is raised from onStart instead of a flag, so it follows the request itself.
     */
    fun setWifiPassword(ssid: String, pwd: String) {
        val json = JSONObject()
        json["ssid"] = ssid
        json["pwd"] = pwd
        ZallaviaHttp.ZallaviaBuild<String>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.setWifiPassword())
            .setJson(json.toJSONString())
            .setCallback(object : SimpleCallback<String> {
                override fun onStart() {
                    showDialog(null)
                }

                override fun onfinish() {
                    dismissDialog()
                }

                override fun onSuccess(t: String) {
                    try {
                        // Only a status of exactly "ok" yields true; {"status":"fail"} gives
                        // false, and a body that is not a JSON object lands in the catch, which
                        // also publishes false.
                        wifiResult.value = ("ok" == JSON.parseObject(t).getString("status"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        wifiResult.value = false
                    }
                }

                override fun onFail(error: String?, e: Exception?) {
                }
            }).excuse()
    }

}
