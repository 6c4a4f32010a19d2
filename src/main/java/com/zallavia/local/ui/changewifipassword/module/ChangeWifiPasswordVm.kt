/*
 * Saves a new Wi-Fi access point name and password on a device and reports the outcome to the
 * screen through two live data fields. setWifiPassword first shows a waiting dialog. It then posts
 * a JSON body that holds the two inputs plus fixed settings. In the callback, onfinish clears the
 * dialog, and onSuccess or onFail each push a toast action followed by the boolean result.
 */
package com.zallavia.local.ui.changewifipassword.module

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.selectmode.action.SelectModeAction

class ChangeWifiPasswordVm : BaseVM() {
    /**
     * Carries screen commands as action strings that the observer must match exactly:
     * "showWaitingDialog", "dismissWaitingDialog" and "showToast".
     */
    val mAction = BaseLiveData<SelectModeAction>()
    /**
     * Set to true only when the reply has err_code 0. It is false for a nonzero code, a missing
     * err_code or a transport failure, and it is never set when parsing throws.
     */
    val changeWifiResult = BaseLiveData<Boolean>()

    private fun dismissDialog() {
        mAction.setValue(SelectModeAction("dismissWaitingDialog"))
    }

    private fun showDialog(message: String?) {
        mAction.setValue(SelectModeAction("showWaitingDialog", message))
    }

    private fun showToast(message: String?) {
        mAction.setValue(SelectModeAction("showToast", message))
    }

    fun setWifiPassword(ssid: String, pwd: String) {
        showDialog(null)
        val jsonObject = JSONObject()
        jsonObject["netName"] = ssid
        jsonObject["passwd"] = pwd
        // These four settings go out unchanged on every call; only the name and password come from
        // the caller.
        jsonObject["encryption"] = 2
        jsonObject["dhcp"] = 1
        jsonObject["connMax"] = 5
        jsonObject["wifiPower"] = 20

        ZallaviaHttp.ZallaviaBuild<String>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.setApConfig())
            .setJson(jsonObject.toJSONString())
            .setCallback(object : SimpleCallback<String> {
                override fun onStart() {}
                override fun onfinish() {
                    dismissDialog()
                }

                override fun onSuccess(result: String?) {
                    try {
                        val jsonObject = JSON.parseObject(result)
                        // A reply without err_code counts as a failure with the generic retry
                        // message, not as success.
                        if (jsonObject.containsKey("err_code")) {
                            val errCode = jsonObject.getIntValue("err_code")
                            if (errCode == 0) {
                                showToast(StringUtils.getString(R.string.公共_保存成功))
                                changeWifiResult.setValue(true)
                            } else {
                                // The server's message takes priority; an empty or missing err_msg
                                // falls back to the local "save failed" string.
                                val errMsg = jsonObject.getString("err_msg")
                                if (!TextUtils.isEmpty(errMsg)) {
                                    showToast(errMsg)
                                } else {
                                    showToast(StringUtils.getString(R.string.保存失败))
                                }
                                changeWifiResult.setValue(false)
                            }
                        } else {
                            showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
                            changeWifiResult.setValue(false)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFail(error: String?, e: Exception?) {
                    showToast(StringUtils.getString(R.string.网络提示_请稍后重试))
                    changeWifiResult.setValue(false)
                }
            }).excuse()
    }
}
