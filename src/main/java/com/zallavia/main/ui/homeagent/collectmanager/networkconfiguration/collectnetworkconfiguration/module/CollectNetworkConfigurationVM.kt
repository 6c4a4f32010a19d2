/*
 * Holds the screen's observable state and sends Wi-Fi credentials to a device. sendWifiPassword
 * posts the ssid and pwd as JSON. If the reply's status is not "ok", or the request fails, it
 * calls itself again after one second with a higher attempt count. It then posts true or false to
 * sendPasswordResult. The WifiState helper is built lazily and takes this view model as its
 * listener. registerReceiver and unregisterReceiver wrap it, and each should be called with the
 * same context.
 */
package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.module

import android.content.Context
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.base.util.LocationUtils
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.api.SetCollectPassword
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectwifi.action.WifiStateAction
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.WifiState
import okhttp3.MediaType
import okhttp3.RequestBody

class CollectNetworkConfigurationVM : BaseVM() {
    val action = BaseLiveData<WifiStateAction>()

    /**
     * Set to true only when a reply has status "ok". Set to false when the name is empty or the
     * retries run out.
     */
    val sendPasswordResult = BaseLiveData<Boolean>()

    /**
     * Created on first use, normally from registerReceiver, with a listener bound to this view
     * model.
     */
    val wifiState: WifiState by lazy { WifiState(CollectNetworkConfigurationVmWifiStateListener(this)) }
    fun openSettingGps(requestCode: Int) {
        LocationUtils.openGpsSettings(ActivityUtils.getTopActivity(), requestCode)
    }

    fun openSettingWifi(requestCode: Int) {
        LocationUtils.openWifiSettings(ActivityUtils.getTopActivity(), requestCode)
    }
    fun registerReceiver(context: Context) {
        try {
            wifiState.registerReceiver(context)

            val filter = IntentFilter()
            //监听wifi网络连接状态
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            //监听wifi连接是否可用
           filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        } catch (e: Exception) {
            // Errors from registering are printed and swallowed, so the caller is not told that
            // registration failed.
            e.printStackTrace()
        }
    }

    fun unregisterReceiver(context: Context) {
        try {
            wifiState.unregisterReceiver(context)
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * errorTime counts the attempts already made and starts at 0 for the first call.
     */
    fun sendWifiPassword(lifecycle: LifecycleOwner?,context: Context,wifiName:String?,wifiPassword:String?,errorTime:Int = 0) {
        // A null or empty name fails at once, and no request is sent.
        if(TextUtils.isEmpty(wifiName)){
            sendPasswordResult.value = false
            return
        }
        // Trace: attempts run with errorTime 0 to 4, which is five requests. A failure at 4
        // schedules a call with 5, and that call posts false here.
        if(errorTime >= 5){
            sendPasswordResult.value = false
            return
        }
        val jsonObject = JSONObject()
        jsonObject.put("ssid", wifiName)
        jsonObject.put("pwd", wifiPassword)
        EasyHttp.post(lifecycle)
            .api(SetCollectPassword())
            .body(
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toJSONString()
                )
            )
            .request(object : OnHttpListener<String> {
                override fun onSucceed(result: String?) {
                    if(result != null){
                        val jsonResult = JSON.parseObject(result)
                        // A null parse result or a missing status fails this check, so it is
                        // handled like any reply that is not "ok".
                        if ("ok" == jsonResult?.getString("status")) {
                            sendPasswordResult.value = true
                            return
                        }
                    }
                    if(errorTime < 5){
                        // The retry runs on the main thread after 1000 ms. The attempt count goes
                        // up by one, and the same credentials are used.
                        ThreadUtils.runOnUiThreadDelayed({
                            sendWifiPassword(
                                lifecycle,
                                context,
                                wifiName,
                                wifiPassword,
                                errorTime + 1
                            )

                        }, 1000)
                    }else{
                        sendPasswordResult.value = false
                    }
                }

                override fun onFail(e: Exception) {
                    // A token failure ends the chain with no retry and no value posted, so
                    // observers get no result for this send.
                    if (e is TokenException) {
                        return
                    }
                    if(errorTime < 5){
                        ThreadUtils.runOnUiThreadDelayed({
                            sendWifiPassword(
                                lifecycle,
                                context,
                                wifiName,
                                wifiPassword,
                                errorTime + 1
                            )

                        }, 1000)
                    }else{
                        sendPasswordResult.value = false
                    }
                }
            })
    }
}
