/*
 * Runs the network calls that check, look up and add collectors, and reports each outcome through
 * BaseLiveData fields instead of return values. The request methods post DeviceAction values on
 * action: "startWaiting" before a request in deviceJudgeCollector and addCollectDevice,
 * "stopWaiting" when a result or failure arrives, and "showToast" with the server message or a
 * generic retry string on a nonzero code or a failure. A TokenException failure posts no toast.
 * Results go to bindResult, noBindCollect, errorCollects or addResult. getCollectCode joins the
 * sns into the comma string that addCollectDevice sends, and hasWifiDevice checks a list with
 * WifiConnectUtil.
 */
package com.zallavia.main.ui.homeagent.collectmanager.addcollect.module

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSON
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.device.bean.ListLogger
import com.zallavia.main.ui.homeagent.collectmanager.addcollect.api.BatchAddCollector
import com.zallavia.main.ui.homeagent.collectmanager.addcollect.api.DeviceJudgeCollector
import com.zallavia.main.ui.homeagent.collectmanager.addcollect.api.GetNoBindCollector
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.WifiConnectUtil

class BatchAddCollectorVm : BaseVM() {

    //展示Loading框
    val action: BaseLiveData<DeviceAction> = BaseLiveData()

    //绑定结果
    val bindResult: BaseLiveData<String> = BaseLiveData()

    //添加结果 true:成功 false:失败
    val addResult: BaseLiveData<Boolean> = BaseLiveData()

    //错误的采集器
    val errorCollects: BaseLiveData<List<String>> = BaseLiveData()

    //未绑定的采集器
    val noBindCollect: BaseLiveData<String> = BaseLiveData()

    /**
     * 采集器合规判断
     * @param lifecycleOwner 生命周期所有者
     * @param context 上下文
     * @param sn 采集器sn
     * @param stationId 电站ID
     * */
    fun deviceJudgeCollector(lifecycleOwner: LifecycleOwner, context: Context, sn: String?, stationId: String?) {
        // The waiting state starts here; stopWaiting is posted inside the result?.let block and in
        // onFail.
        action.value = DeviceAction("startWaiting", "")
        EasyHttp.post(lifecycleOwner)
            .api(
                DeviceJudgeCollector().apply {
                    this.sn = sn
                    this.stationId = stationId
                }
            )
            .request(object : OnHttpListener<BaseResponse<String>> {
                override fun onSucceed(result: BaseResponse<String>?) {
                    result?.let {
                        action.value = DeviceAction("stopWaiting", "")
                        // A nonzero code shows the server message, or the generic retry string
                        // when the message is null, and bindResult is not set.
                        if (it.code != 0) {
                            if (it.message != null) {
                                action.value = DeviceAction("showToast", it.message!!)
                            } else {
                                action.value = DeviceAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            }
                        } else {
                            //绑定
                            bindResult.value = sn
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = DeviceAction("stopWaiting", "")
                    // Token failures post no toast, so stopWaiting above is the only signal sent.
                    if (e is TokenException) {
                        return
                    }
                    //网络加载失败，请稍后重试
                    action.value = DeviceAction(
                        "showToast",
                        context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
            })
    }

    /**
     * 获取未绑定的采集器列表
     * @param lifecycleOwner 生命周期所有者
     * */
    fun getNoBindCollector(lifecycleOwner: LifecycleOwner?, context: Context) {
        // Agent-role users skip the lookup, so noBindCollect is never posted for them.
        if (LocalUserManager.isAgentRole()) {
            return
        }
        // No startWaiting is posted here, so neither callback posts stopWaiting.
        EasyHttp.post(lifecycleOwner)
            .api(
                GetNoBindCollector()
            )
            .request(object : OnHttpListener<ListResponse<ListLogger>> {
                override fun onSucceed(result: ListResponse<ListLogger>?) {
                    result?.let {
                        if (it.code != 0) {
                            if (it.message != null) {
                                action.value = DeviceAction("showToast", it.message!!)
                            } else {
                                action.value = DeviceAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            }
                        } else {
                            val data = it.getData()
                            if (data != null) {
                                // Only the first logger with a non-empty sn is posted, and then
                                // the loop stops; a null or empty list posts nothing.
                                for (logger in data) {
                                    if (!TextUtils.isEmpty(logger.sn)) {
                                        noBindCollect.value = logger.sn
                                        break
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    if (e is TokenException) {
                        return
                    }
                    //网络加载失败，请稍后重试
                    action.value = DeviceAction(
                        "showToast",
                        context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
            })
    }

    /**
     * 获取采集器字符串
     * @param data 采集器列表
     * @return String 采集器字符串
     * */
    fun getCollectCode(data: List<String>): String {
        // Example: ["A","B"] builds "A,B," and the trailing comma is then cut to give "A,B"; an
        // empty list returns an empty string.
        var snList = ""
        for (sn in data) {
            snList += "$sn,"
        }
        if (snList.endsWith(",")) {
            snList = snList.substring(0, snList.length - 1)
        }
        return snList
    }

    /**
     * 是否包含网络配置设备
     * @param data 采集器列表
     * @return boolean 是否包含网络配置设备
     * */
    fun hasWifiDevice(data: List<String>): Boolean {
        // Returns true on the first sn that WifiConnectUtil.isWifiDevice accepts; an empty list
        // returns false.
        for (sn in data) {
            if (WifiConnectUtil.isWifiDevice(sn)) {
                return true
            }
        }
        return false
    }

    /**
     * 添加采集器
     * @param lifecycleOwner 生命周期所有者
     * @param context 上下文
     * @param snList 采集器sn列表
     * @param stationId 电站ID
     * */
    fun addCollectDevice(lifecycleOwner: LifecycleOwner?, context: Context, snList: String, stationId: String?) {
        // The waiting state starts here; it is ended in the result?.let block or in onFail.
        action.value = DeviceAction("startWaiting", "")
        EasyHttp.post(lifecycleOwner)
            .api(
                BatchAddCollector().apply {
                    this.snList = snList
                    this.stationId = stationId
                }
            )
            .request(object : OnHttpListener<BaseResponse<String>> {
                override fun onSucceed(result: BaseResponse<String>?) {
                    result?.let {
                        action.value = DeviceAction("stopWaiting", "")
                        // A nonzero code shows a toast but does not return, so the response data
                        // is still parsed for failed collectors below.
                        if (it.code != 0) {
                            if (it.message != null) {
                                action.value = DeviceAction("showToast", it.message!!)
                            } else {
                                action.value = DeviceAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            }
                        }
                        try {
                            // The response data is read as a JSON array whose string entries name
                            // the collectors that failed; blank entries are dropped.
                            val jsonArray = JSON.parseArray(it.data)
                            val errorCollectList = ArrayList<String>()
                            for (index in 0 until jsonArray.size) {
                                val errorCollect = jsonArray.getString(index)
                                if (!TextUtils.isEmpty(errorCollect)) {
                                    errorCollectList += errorCollect
                                }
                            }
                            // A non-empty list goes to errorCollects and returns without setting
                            // addResult. With a zero code, only an empty list, or an exception from
                            // parsing or indexing, reaches addResult = true.
                            if (errorCollectList.isNotEmpty()) {
                                errorCollects.value = errorCollectList
                                return
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // With a nonzero code and no failed collectors listed, neither addResult
                        // nor errorCollects is posted, so the toast above is the only feedback.
                        if (it.code == 0) {
                            addResult.value = true
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = DeviceAction("stopWaiting", "")
                    // Token failures post no toast; only stopWaiting above is sent.
                    if (e is TokenException) {
                        return
                    }
                    //网络加载失败，请稍后重试
                    action.value = DeviceAction(
                        "showToast",
                        context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
            })
    }
}
