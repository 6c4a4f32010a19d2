/*
 * Loads, validates, saves and clears the system mode settings over POST requests, and reports each
 * outcome to the screen through the LiveData fields. requestData fetches the mode parameters first
 * and, only when that returns an object, chains getSysCsworkList, which copies the slave list and
 * master info into that same object before publishing it to mInfo. A waiting indicator is driven
 * through mAction: it is raised at the start of a load or clear and lowered in the failure paths
 * or in the last request's onfinish. Saving posts the caller's JSON and, on a zero "code" reply,
 * sends a reboot request whose result is not tracked. mSaveResult and mClearResult receive true
 * only for a zero "code" reply and false otherwise.
 */
package com.zallavia.local.ui.systemmodekc541.module

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.toast.ToastUtils
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.systemmodekc541.bean.SystemModeInfo
import com.zallavia.local.ui.systemmodekc541.bean.SystemModeType
import timber.log.Timber

class SystemModeKC541Vm : BaseVM() {

    /**
     * Carries the "startWaiting" and "stopWaiting" commands that showDialog and dismissDialog
     * post, with an optional message for the start.
     */
    val mAction = BaseLiveData<SelectModeAction>()

    /**
     * Null means the load failed or returned nothing; otherwise it holds the parameter result with
     * the list request's fields merged in.
     */
    val mInfo = BaseLiveData<SystemModeInfo?>()

    val mSaveResult = BaseLiveData<Boolean>()

    val mClearResult = BaseLiveData<Boolean>()

    private fun dismissDialog() {
        mAction.value = SelectModeAction("stopWaiting")
    }

    private fun showDialog(message: String? = null) {
        mAction.value = SelectModeAction("startWaiting", message)
    }

    /**
     * 请求数据
     */
    fun requestData() {
        // The indicator raised here stays up across both chained requests; it is lowered by the
        // null or failure branches below, or by the second request's onfinish.
        showDialog()
        ZallaviaHttp.ZallaviaBuild<SystemModeInfo>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.getSysCsworkModeParam())
            .setCallback(object : SimpleCallback<SystemModeInfo> {
                override fun onStart() {

                }

                override fun onfinish() {

                }

                override fun onSuccess(t: SystemModeInfo?) {
                    // A non-null result is not published yet; it is handed on so the list request
                    // can fill in its slave and master parts.
                    if (t != null) {
                        getSysCsworkList(t)
                    } else {
                        dismissDialog()
                        mInfo.value = t
                    }
                }

                // Failure of this first request never starts the list request, so mInfo gets null
                // and no merge happens.
                override fun onFail(error: String?, e: Exception?) {
                    dismissDialog()
                    mInfo.value = null
                    ToastUtils.show(R.string.未获取到系统模式)
                }
            })
            .excuse()
    }

    /**
     * 获取系统模式
     */
    private fun getSysCsworkList(systemModeInfo: SystemModeInfo) {
        ZallaviaHttp.ZallaviaBuild<SystemModeInfo>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.getSysCsworkList())
            .setCallback(object : SimpleCallback<SystemModeInfo> {
                override fun onStart() {

                }

                override fun onfinish() {
                    dismissDialog()
                }

                override fun onSuccess(t: SystemModeInfo?) {
                    // Only these two fields are overwritten. If t is null both become null, yet
                    // mInfo still receives the non-null object holding the first request's
                    // parameters.
                    systemModeInfo.slaveList = t?.slaveList
                    systemModeInfo.masterInfo = t?.masterInfo
                    mInfo.value = systemModeInfo
                }

                override fun onFail(error: String?, e: Exception?) {
                    mInfo.value = null
                    ToastUtils.show(R.string.未获取到系统模式)
                }
            })
            .excuse()
    }

    /**
     * Returns an error message for the field identified by type, or null when the content is
     * accepted; any type other than the three checked always passes. Example: "70000" parses to
     * 70000, which exceeds 65535, so the range message comes back with its bounds filled in.
     */
    fun checkInput(type: Int, content: String): String? {
        if (type == SystemModeType.SINGLE_MACHINE_EDIT_SERIALNUMBER) {
            val value = NumberUtil.parseInt(content)
            if (value < 1 || value > 65535) {
                val str = com.blankj.utilcode.util.StringUtils.getString(R.string.值范围xx1)
                // The resource text contains the literal placeholder "[xx1]", which is swapped for
                // the allowed range.
                return str.replace("[xx1]", "1~65535")
            }
        } else if (type == SystemModeType.MULTI_MACHINE_EDIT_SERIALNUMBER) {
            val value = NumberUtil.parseInt(content)
            if (value < 1 || value > 65535) {
                val str = com.blankj.utilcode.util.StringUtils.getString(R.string.值范围xx1)
                return str.replace("[xx1]", "1~65535")
            }
        } else if (type == SystemModeType.SINGLE_MACHINE_HOST_PORT_NUMBER) {
            //端口
            val value = NumberUtil.parseInt(content)
            if (value < 1 || value > 65535) {
                val str = com.blankj.utilcode.util.StringUtils.getString(R.string.值范围xx1)
                return str.replace("[xx1]", "1~65535")
            }
        }
        return null
    }

    /**
     * 保存
     */
    fun requestSaveData(jsonObject: JSONObject) {
        // Sends the caller's object as the JSON body; success depends on the reply's "code" field,
        // not only on the request completing.
        ZallaviaHttp.ZallaviaBuild<String>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.setSysCsworkModeParam())
            .setJson(jsonObject.toJSONString())
            .setCallback(object : SimpleCallback<String> {
                override fun onStart() {
                }

                override fun onfinish() {
                    dismissDialog()
                }

                override fun onSuccess(t: String?) {
                    val parseObject = JSON.parseObject(t)
                    // The key must be present and equal 0; a reply without "code" is treated as a
                    // failed save.
                    if (parseObject.containsKey("code") && parseObject.getIntValue("code") == 0) {
                        // The reboot is started before the success toast and result are posted,
                        // and its outcome never reaches the screen because all of its callbacks
                        // are empty.
                        requestReboot()
                        ToastUtils.show(R.string.公共_保存成功)
                        mSaveResult.value = true
                    } else {
                        ToastUtils.show(R.string.保存失败)
                        mSaveResult.value = false
                    }
                }

                override fun onFail(error: String?, e: Exception?) {
                    mSaveResult.value = false
                    ToastUtils.show(R.string.网络提示_请稍后重试)
                }
            })
            .excuse()
    }

    /**
     * Sends a bodiless POST to the reboot endpoint and only logs that it was requested.
     */
    private fun requestReboot() {
        Timber.tag("Test").d("请求储能系统重启: ")
        ZallaviaHttp.ZallaviaBuild<String>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.rebootSys())
            .setCallback(object : SimpleCallback<String> {
                override fun onStart() {
                }

                override fun onfinish() {
                }

                override fun onSuccess(t: String?) {
                }

                override fun onFail(error: String?, e: Exception?) {
                }
            })
            .excuse()
    }

    /**
     * 清除从机信息
     */
    fun requestClearSlaveInfo() {
        showDialog()
        // The request body is {"data":1}.
        val params = JSONObject()
        params["data"] = 1
        ZallaviaHttp.ZallaviaBuild<String>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.clearSlaveInfo())
            .setJson(params.toJSONString())
            .setCallback(object : SimpleCallback<String> {
                override fun onStart() {
                }

                override fun onfinish() {
                    dismissDialog()
                }

                override fun onSuccess(t: String?) {
                    val parseObject = JSON.parseObject(t)
                    // Uses the same zero-"code" rule as saving to decide between true and false on
                    // mClearResult.
                    if (parseObject.containsKey("code") && parseObject.getIntValue("code") == 0) {
                        ToastUtils.show(R.string.成功)
                        mClearResult.value = true
                    } else {
                        ToastUtils.show(R.string.失败)
                        mClearResult.value = false
                    }
                }

                override fun onFail(error: String?, e: Exception?) {
                    mClearResult.value = false
                    ToastUtils.show(R.string.网络提示_请稍后重试)
                }
            })
            .excuse()
    }
}
