/*
 * Reads and writes the platform address settings with EasyHttp POST calls bound to the given
 * lifecycle owner, reporting everything through one action stream. Each call first emits
 * startWaiting and later emits stopWaiting just before its outcome. On success the outcome is
 * ACTION_PLATFORM_CONFIG or ACTION_PLATFORM_CONFIG_SAVE carrying the response; on failure it is
 * showToast with a localized message. setPlatformConfig copies a SavePlatformConfigBean into a
 * SetPlatformConfigApi field by field. addressMethodTrans rewrites method descriptions in place.
 */
package com.zallavia.local.ui.platformconfig

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.local.ui.collectorconfig.DeviceResponseBean
import com.zallavia.local.util.internation.TranslationUtil

/**
 * 采集器平台（云端）地址配置的读取与保存
 */
class PlatformConfigVm : BaseVM() {

    /**
     * One stream carries the waiting, result and toast actions; the page reaches it through
     * getAction().
     */
    private val action = BaseLiveData<PlatformConfigAction>()

    fun getAction(): BaseLiveData<PlatformConfigAction> = action

    fun getPlatformConfig(lifecycleOwner: LifecycleOwner, context: Context) {
        action.value = PlatformConfigAction("startWaiting")
        EasyHttp.post(lifecycleOwner).api(GetPlatformConfigApi()).request(object : OnHttpListener<PlatformConfigBean> {
            override fun onSucceed(result: PlatformConfigBean?) {
                // setValue delivers each value at once, so an active observer sees stopWaiting and
                // then the result, in that order.
                action.value = PlatformConfigAction("stopWaiting")
                // result may be null; it is passed on unchanged.
                action.value = PlatformConfigAction("ACTION_PLATFORM_CONFIG", result)
            }

            override fun onFail(e: Exception?) {
                action.value = PlatformConfigAction("stopWaiting")
                // The message is resolved here with context, so the page receives a ready string.
                action.value = PlatformConfigAction("showToast", context.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    fun setPlatformConfig(lifecycleOwner: LifecycleOwner, context: Context, config: SavePlatformConfigBean) {
        action.value = PlatformConfigAction("startWaiting")
        // Fields are copied one by one, so a field added to SavePlatformConfigBean is not sent
        // until it is also copied here.
        val api = SetPlatformConfigApi().apply {
            enable = config.enable
            protocolType = config.protocolType
            addressMethod = config.addressMethod
            IPAddr = config.IPAddr
            IPAddrBak = config.IPAddrBak
            URLAddr = config.URLAddr
            URLAddrBak = config.URLAddrBak
            port = config.port
        }
        EasyHttp.post(lifecycleOwner).api(api).request(object : OnHttpListener<DeviceResponseBean> {
            override fun onSucceed(result: DeviceResponseBean?) {
                action.value = PlatformConfigAction("stopWaiting")
                // The DeviceResponseBean is passed on without inspection, so the page's handling
                // decides whether the save succeeded.
                action.value = PlatformConfigAction("ACTION_PLATFORM_CONFIG_SAVE", result)
            }

            override fun onFail(e: Exception?) {
                action.value = PlatformConfigAction("stopWaiting")
                action.value = PlatformConfigAction("showToast", context.getString(R.string.保存失败))
            }
        })
    }

    /**
     * 设备给出的地址方式名称换成当前语言
     */
    fun addressMethodTrans(context: Context, list: List<PlatformConfigBean.AddressMethod>) {
        // Descriptions are replaced in place, so the caller's AddressMethod objects change; a null
        // description is looked up as an empty key.
        list.forEach { it.description = TranslationUtil.getTranslationkey(it.description ?: "") }
    }
}
