/*
 * Reads and saves the device's network port list with HTTP POST and reports back through two live
 * values. requestData posts a waiting action, calls API.getNetworkSettingData() and publishes the
 * parsed NetwokBean into info. On a null body or on failure it publishes an empty NetwokBean
 * instead, so observers still receive a non-null value. saveInfo posts the edited list under the
 * key network and turns the reply into a toast. For both requests the waiting action is cleared in
 * onfinish, and stopHeartbeat is a separate call.
 */
package com.zallavia.local.ui.networksetting.module

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.toast.ToastUtils
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.ZallaviaHttpMode
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.ui.networksetting.bean.NetwokBean
import com.zallavia.local.ui.networksetting.bean.NetwokSettingBean
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import org.greenrobot.eventbus.EventBus

/**
 * 采集器网络（以太网 IPv4 / DNS）参数的读取与保存
 */
class NetworkSettingVm : BaseVM() {
    /**
     * Last loaded port list; it is set to an empty NetwokBean instead of null when loading fails
     * or returns nothing.
     */
    val info = BaseLiveData<NetwokBean?>()
    /**
     * Carries the show and dismiss waiting commands to the page as SettingAction values.
     */
    val action = BaseLiveData<SettingAction>()

    /**
     * 修改网络参数期间连接会断开，先停止 KC541 心跳
     */
    fun stopHeartbeat() {
        // Posts only when DeviceUtil.isKC541Device() is true; the kc541_heartbeat_stop command is
        // nested inside an event for the current model.
        if (DeviceUtil.isKC541Device()) {
            EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean("kc541_heartbeat_stop")))
        }
    }

    fun requestData() {
        // Shows waiting before the request starts; onfinish dismisses it whatever the outcome.
        action.value = SettingAction(SettingAction.ACTION_SHOW_WAITING)
        ZallaviaHttp.ZallaviaBuild<NetwokBean>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.getNetworkSettingData())
            .setCallback(object : SimpleCallback<NetwokBean> {
                override fun onStart() {
                }

                override fun onfinish() {
                    action.value = SettingAction(SettingAction.ACTION_DISMISS_WAITING)
                }

                override fun onSuccess(t: NetwokBean?) {
                    // A null body still yields an empty NetwokBean, so observers get a value whose
                    // network is null.
                    info.value = t ?: NetwokBean()
                }

                override fun onFail(error: String?, e: Exception?) {
                    // Publishes an empty bean on failure too, so observers of info are still
                    // notified, and then shows the retry toast.
                    info.value = NetwokBean()
                    ToastUtils.show(R.string.网络提示_请稍后重试)
                }
            }).excuse()
    }

    fun saveInfo(list: List<NetwokSettingBean>) {
        action.value = SettingAction(SettingAction.ACTION_SHOW_WAITING)
        val params = JSONObject()
        // The list is serialised with the beans' own property names, so keys such as ip_f and
        // dns_type_f are sent exactly as declared.
        params["network"] = list
        ZallaviaHttp.ZallaviaBuild<String>()
            .setMode(ZallaviaHttpMode.POST)
            .setUrl(API.setNetworkSettingData())
            .setJson(params.toJSONString())
            .setCallback(object : SimpleCallback<String> {
                override fun onStart() {
                }

                override fun onfinish() {
                    action.value = SettingAction(SettingAction.ACTION_DISMISS_WAITING)
                }

                override fun onSuccess(t: String?) {
                    // A body that fastjson cannot parse throws; that is caught as null here, so
                    // the else branch shows the generic failure toast.
                    val result = try { JSON.parseObject(t) } catch (e: Exception) { null }
                    when {
                        // Success needs code 0. Otherwise a non-empty name from the reply becomes
                        // the toast text, e.g. {"code":1,"name":"busy"} shows busy. With neither,
                        // the generic save failure is shown.
                        result?.getIntValue("code") == 0 -> ToastUtils.show(R.string.公共_保存成功)
                        !result?.getString("name").isNullOrEmpty() -> ToastUtils.show(result?.getString("name"))
                        else -> ToastUtils.show(R.string.保存失败)
                    }
                }

                override fun onFail(error: String?, e: Exception?) {
                    ToastUtils.show(R.string.保存失败)
                }
            }).excuse()
    }
}
