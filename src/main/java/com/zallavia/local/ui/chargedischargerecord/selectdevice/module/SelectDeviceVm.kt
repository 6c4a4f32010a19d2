/*
 * Requests the device list with a POST body of dev_type 2 and publishes the raw response string
 * through mDevices. Loading state is signalled separately through mAction: "startWaiting" before
 * the request when asked, and "stopWaiting" from the onfinish callback. Observers of mDevices
 * receive the unparsed string, or null on failure.
 */
package com.zallavia.local.ui.chargedischargerecord.selectdevice.module

import com.alibaba.fastjson.JSONObject
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import timber.log.Timber

class SelectDeviceVm : BaseVM() {
    val mAction = BaseLiveData<SelectModeAction>()

    /**
     * 隐藏加载框
     */
    private fun dismissDialog() {
        mAction.value = SelectModeAction("stopWaiting")
    }

    /**
     * 显示加载框
     * @param message 加载框提示文字
     */
    private fun showDialog(message: String? = null) {
        mAction.value = SelectModeAction("startWaiting", message)
    }

    /**
     * Holds the unparsed response text, so observers must handle null as the failure case.
     */
    val mDevices = BaseLiveData<String>()
    fun getDevice(showDialog: Boolean) {
        if (showDialog) {
            this.showDialog()
        }

        val obj = JSONObject()
        // The serialized body is {"dev_type":2}.
        obj["dev_type"] = 2
        ZallaviaHttp.ZallaviaBuild<String>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.getCadDevList())
            .setJson(obj.toJSONString())
            .setCallback(object : SimpleCallback<String> {
                override fun onStart() {}

                override fun onSuccess(t: String?) {
                    try {
                        // Any exception thrown while publishing the response is logged under the
                        // "Test" tag instead of propagating out of the callback.
                        mDevices.value = t
                    } catch (e: Exception) {
                        Timber.tag("Test").d(e, "获取BMS设备列表: ")
                    }
                }

                override fun onFail(error: String?, throwable: Exception?) {
                    // The error text and exception are discarded; only null reaches observers.
                    mDevices.value = null
                }

                override fun onfinish() {
                    // Runs even when getDevice was called with showDialog false, so observers can
                    // get "stopWaiting" without a preceding "startWaiting".
                    dismissDialog()
                }
            })
            .excuse()
    }

}
