/*
 * Finds collector hotspots among Wi-Fi scan results, works out their network names and passwords
 * from a scanned code, and connects to them. It also keeps a history of connections in MMKV,
 * identifies the device once connected, and polls the current Wi-Fi name. Results reach the UI
 * only through the BaseLiveData fields, and the action field carries dialog and toast commands.
 * registerReceiver and initData start the scan listener and the name polling. unregisterReceiver
 * must be called to stop both and to release the connection receiver.
 */
package com.zallavia.local.ui.selectwifi.module

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.selectwifi.bean.HistoryWifiConnectBean
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.security.SecurityCheckResult
import com.zallavia.local.util.security.SecurityState
import com.zallavia.local.util.security.SecurityVersionUtil
import com.zallavia.local.util.wifi.WifiDeviceUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.WifiDeviceBean
import com.zallavia.local.util.wifi.listener.WifiDeviceListener
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectwifi.action.WifiStateAction
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.WifiConnect
import com.zallavia.main.util.AESUtil
import com.tencent.mmkv.MMKV
import timber.log.Timber
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class SelectWifiVm : BaseVM() {
    /**
     * Carries a command string ("startWaiting", "stopWaiting" or "showToast") plus an optional
     * message; it is set only by dismissDialog, showDialog and showToast.
     */
    val action = BaseLiveData<WifiStateAction>()// 弹窗与吐司提示
    val wifiResult = BaseLiveData<MutableList<ScanResult>>()//添加扫描到的wifi
    val wifiConnectSuccess = BaseLiveData<HistoryWifiConnectBean>()// 连接wifi成功
    //安全通信版本检测结果
    val securityCheckResult = BaseLiveData<SecurityCheckResult>()
    val wifiConnectFail = BaseLiveData<HistoryWifiConnectBean>()//连接wifi失败
    private var wifiConnect: WifiConnect? = null
    val collectDevice = BaseLiveData<DeviceBean>()//采集器设备
    //安全版本检测时缓存的设备信息
    var securityDeviceItem: LocalDeviceBean.LocalDeviceItem? = null
    val currentWifiName = BaseLiveData<String>() // 当前Wifi名称
    /**
     * Starts as true and is set to false by connectWifi while a connection attempt is in progress.
     */
    var connectComplete: Boolean = true

    fun registerReceiver() {
        try {
            NetworkUtils.addOnWifiChangedConsumer(wifiChangedConsumerListener)
            // Filters once straight away, so wifiResult holds the current scan list without
            // waiting for the next scan change.
            filterWifiResult()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //只保留采集器热点（KC_、EAP-、SN_）
    private fun filterWifiResult() {
        val allResults = NetworkUtils.getWifiScanResult().getAllResults()
        // Sorting by level in descending order puts the strongest signal first; for example,
        // levels -40, -70 and -55 come out as -40, -55, -70.
        if (allResults.size > 1) {
            allResults.sortByDescending { it.level }
        }
        val scanResults: MutableList<ScanResult> = ArrayList()
        // An entry is kept when its SSID or its BSSID contains any of the three prefixes; a null
        // SSID or BSSID just fails that test.
        allResults.forEach { item ->
            if (item.SSID?.contains("KC_") == true || item.BSSID?.contains(
                    "KC_"
                ) == true
                || item.SSID?.contains("EAP-") == true || item.BSSID?.contains(
                    "EAP-"
                ) == true
                || item.SSID?.contains("SN_") == true || item.BSSID?.contains(
                    "SN_"
                ) == true
            ) {
                scanResults.add(item)
            }
        }
        wifiResult.value = scanResults
    }

    /**
     * Kept in a field so that the same instance can be passed to both addOnWifiChangedConsumer and
     * removeOnWifiChangedConsumer; every scan change filters the list again.
     */
    private val wifiChangedConsumerListener =
        Utils.Consumer<NetworkUtils.WifiScanResults> { t -> filterWifiResult() }

    fun unregisterReceiver(context: Context) {
        // All three steps share one try block, so an exception in an earlier step skips the ones
        // after it.
        try {
            NetworkUtils.removeOnWifiChangedConsumer(wifiChangedConsumerListener)
            unregisterReceiverWifiConnect(context)
            stopWifiNameTask()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hasHistoryConnect(): Boolean {
        val records = getHistoryConnect()
        // Gives false both when the key is missing and when reading or parsing fails, because
        // getHistoryConnect returns null in either case.
        return !(records.isNullOrEmpty())
    }

    //历史连接wifi记录值
    private val KEY_HISTORY_CONNECT = "key_history_connect"
    fun getHistoryConnect(): MutableList<HistoryWifiConnectBean>? {
        try {
            // The key is removed once no records are left, so a missing key means there is no
            // history.
            if (!MMKV.defaultMMKV().containsKey(KEY_HISTORY_CONNECT)) {
                return null
            }
            val connectStr = MMKV.defaultMMKV().getString(KEY_HISTORY_CONNECT, "")
            val connectList =
                JSON.parseArray(connectStr, HistoryWifiConnectBean::class.java)
            // Sorts by saveTime, newest first, so the cap below keeps the most recent records; for
            // example, 7 stored records give the 5 newest.
            if (connectList.size > 1) {
                connectList.sortByDescending { it.saveTime }
            }
            //多于5条只返回5条
            return if (connectList.size > 5) {
                // subList returns a view over the parsed list rather than a separate list.
                connectList.subList(0, 5)
            } else {
                connectList
            }
        } catch (e: Exception) {
            Timber.tag("Test").e(e, "获取历史连接记录异常：")
        }
        return null
    }

    /**
     * 保存历史连接记录
     */
    fun saveHistoryConnect(connectBean: HistoryWifiConnectBean) {
        // Works on raw JSON objects rather than beans, so fields the bean does not declare are
        // written back unchanged. Records are matched by wifiName alone.
        try {
            val connectStr = MMKV.defaultMMKV().getString(KEY_HISTORY_CONNECT, "")
            var connectArray = JSONArray()
            if (!TextUtils.isEmpty(connectStr)) {
                connectArray = JSON.parseArray(connectStr)
            }
            var isExistWifiName = false
            if (!connectArray.isEmpty()) {
                // Only the first record with the same wifiName is updated, and both its password
                // and its saveTime are replaced, so it sorts as newest on the next read.
                for (i in 0..<connectArray.size) {
                    val connectJson = connectArray.getJSONObject(i)
                    if (connectJson.containsKey("wifiName") && connectJson.getString("wifiName") == connectBean.wifiName) {
                        //如果wifi名称相同则替换旧的wifi密码
                        connectJson.put("wifiPassword", connectBean.wifiPassword)
                        connectJson.put("saveTime", connectBean.saveTime)
                        isExistWifiName = true
                        break
                    }
                }
            }
            // Adds a new record for a name not seen before. Storage keeps every record, and the
            // five-record limit is applied only when getHistoryConnect reads them.
            if (!isExistWifiName) {
                val connectJson = JSON.parseObject(JSON.toJSONString(connectBean))
                connectArray.add(connectJson)
            }
            MMKV.defaultMMKV().putString(KEY_HISTORY_CONNECT, connectArray.toJSONString())
        } catch (e: Exception) {
            Timber.tag("Test").e(e, "保存历史连接记录异常：")
        }
    }

    //删除所有历史连接记录
    fun deleteHistoryRecordAll() {
        try {
            MMKV.defaultMMKV().remove(KEY_HISTORY_CONNECT)
        } catch (e: Exception) {
            Timber.tag("Test").e(e, "删除历史连接记录异常：")
        }
    }

    //删除某条历史连接记录
    fun deleteHistoryRecord(deleteHistoryWifiConnectBean: HistoryWifiConnectBean) {
        try {
            val connectStr = MMKV.defaultMMKV().getString(KEY_HISTORY_CONNECT, "")
            val connectList =
                JSON.parseArray(connectStr, HistoryWifiConnectBean::class.java)
            if (connectList.isEmpty()) {
                return
            }
            // Removes only the first record whose wifiName matches, and stops at once because
            // removeAt shifts the later indices.
            for (index in 0..<connectList.size) {
                val connectJson = connectList[index]
                if (connectJson.wifiName == deleteHistoryWifiConnectBean.wifiName) {
                    connectList.removeAt(index)
                    break
                }
            }
            // Deleting the last record removes the key instead of storing an empty array, so
            // hasHistoryConnect then returns false.
            if (connectList.isEmpty()) {
                MMKV.defaultMMKV().remove(KEY_HISTORY_CONNECT)
            } else {
                val connectArray = JSON.toJSONString(connectList)
                MMKV.defaultMMKV().putString(KEY_HISTORY_CONNECT, connectArray)
            }
        } catch (e: Exception) {
            Timber.tag("Test").e(e, "删除历史连接记录异常：")
        }
    }

    //关闭加载弹窗
    internal fun dismissDialog() {
        val wifiStateAction = WifiStateAction("stopWaiting")
        action.setValue(wifiStateAction)
    }

    //显示加载弹窗
    private fun showDialog(message: String? = null) {
        val wifiStateAction = WifiStateAction("startWaiting", message)
        action.setValue(wifiStateAction)
    }

    // 显示Toast
    private fun showToast(message: String) {
        val wifiStateAction = WifiStateAction("showToast", message)
        action.setValue(wifiStateAction)
    }

    /**
     * The network name picks the password rule. Names containing "EAP" get one fixed password.
     * Names starting with "SN" and at least 15 characters long get one derived from their last 12
     * characters. Every other name, and any SN name whose derivation fails, gets the default at
     * the end.
     */
    fun getWifiPassword(wifiName: String?): String {
        if (wifiName?.contains("EAP") == true) {
            return "12345678"
        } else if (wifiName?.startsWith("SN") == true) {
            if (wifiName.length >= 15) {
                // Example: "SN_ABCDEFGHIJKLMNOP" has 19 characters, so the last 12 are
                // "EFGHIJKLMNOP". This text is encrypted with AESUtil.aesEncoderWifi, and the
                // first 12 characters of the result become the password.
                val password = wifiName.substring(wifiName.length - 12)
                val aesPassword = AESUtil.aesEncoderWifi(password)
                if (aesPassword.length > 12) {
                    val wifiPassword = aesPassword.substring(0, 12)
                    if (wifiPassword.isNotEmpty()) {
                        Timber.tag("Test").d("wifi名称: $wifiName")
                        return wifiPassword
                    }
                }
            }
        }
        return "admin12345678"
    }

    /**
     * Returns null when the code is valid and an error text when it is not; for example, "ABC123"
     * fails the length test with 6 characters.
     */
    fun getWifiNameErrorTip(code: String): String? {
        if (TextUtils.isEmpty(code)) {
            return StringUtils.getString(R.string.未识别到采集器信息)
        }
        // Only 12- and 20-character codes are accepted, which matches the only two lengths that
        // getWifiName turns into names.
        if (code.length != 12 && code.length != 20) {
            return StringUtils.getString(R.string.未识别到采集器信息)
        }
        if (!isLetterDigit(code)) {
            return StringUtils.getString(R.string.未识别到采集器信息)
        }
        return null
    }

    fun isLetterDigit(str: String): Boolean {
        if (TextUtils.isEmpty(str)) {
            return false
        }
        val regex = "^[a-zA-Z0-9]+$"
        // Pattern.matches has to match the whole string, so the anchors add no further limit; a
        // single space or symbol makes the result false.
        return Pattern.matches(regex, str)
    }

    fun getWifiName(code: String): MutableList<String> {
        val wifiNameList = mutableListOf<String>()
        // A code of any other length gives an empty list, so callers should check it with
        // getWifiNameErrorTip first.
        when (code.length) {
            12 -> {
                // Example: the code "123456789ABC" gives "EAP-89ABC".
                val wifiName = code.substring(code.length - 5)
                wifiNameList.add("EAP-$wifiName")
            }

            20 -> {
                // Example: the code "ABCD1234567890123456" keeps "1234567890123456" and gives both
                // "KC_1234567890123456" and "SN_1234567890123456".
                val wifiName = code.substring(code.length - 16)
                wifiNameList.add("KC_$wifiName")
                val wifiNameSn = code.substring(code.length - 16)
                wifiNameList.add("SN_$wifiNameSn")
            }
        }
        return wifiNameList
    }

    fun checkExistWifiName(wifiName: String): Boolean {
        var isExist = false
        // Checks the name against both the SSID and the BSSID of the filtered hotspot list; if no
        // scan result has been published yet, the answer is false.
        wifiResult.value?.onEach { result ->
            if (result.SSID == wifiName || result.BSSID == wifiName) {
                isExist = true
            }
        }
        return isExist
    }

    //连接wifi
    fun connectWifi(context: Context, wifiName: String, wifiPassword: String) {
        connectComplete = false //表示连接wifi还未完成
        //关闭wifi连接，移除监听广播
        wifiConnect?.unregisterReceiver(context)
        //实例化wifi连接工具
        wifiConnect = WifiConnect()
        //设置wifi连接监听，连接wifi回调函数的实现，连接成功时响应，连接失败时响应
        wifiConnect?.setWifiConnectListener(
            ConnectWifiListener(
                context,
                wifiName,
                wifiPassword,
                wifiConnectSuccess,
                wifiConnectFail,
                this
            )
        )
        // Takes the WifiManager from the application context rather than from the passed context.
        val wifiManager: WifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        //开始连接
        wifiConnect?.startConnectNetwork(wifiManager, context, wifiName, wifiPassword)
    }

    //采集器设备信息
    fun requestCollectInfo(errorCount: Int = 0) {
        val wifiDeviceBean = WifiDeviceBean()
        wifiDeviceBean.requestWifiDevice(object : WifiDeviceListener {
            override fun getDevice(deviceBean: DeviceBean) {
                Timber.tag("Test").d("是否加密设备: 成功")
                // Devices that pass DeviceUtil.isKC541Device are published at once. Any other
                // device goes through the security version check, which closes the dialog itself.
                if (DeviceUtil.isKC541Device(deviceBean)) {
                    dismissDialog()
                    collectDevice.setValue(deviceBean)
                } else {
                    requestDeviceListForSecurityCheck()
                }
            }

            override fun onFail(error: String?, e: Exception?) {
                Timber.tag("Test").d("是否加密设备 失败: $error")
                if (errorCount <= 3) {
                    val currentCount = errorCount + 1
                    requestCollectInfo(currentCount)
                } else {
                    collectDevice.setValue(null)
                    dismissDialog()
                    val msgShow = StringUtils.getString(R.string.无法识别所连接的设备请确认是否连接至采集器热点后重试)
                    showToast(msgShow)
                }
            }
        })
    }

    /**
     * 拉取设备列表，取第一个设备判断安全通信版本
     */
    private fun requestDeviceListForSecurityCheck() {
        Timber.tag("SecurityVersion").d("静默拉取设备列表，准备读取信息安全版本")
        ZallaviaHttp.ZallaviaBuild<LocalDeviceBean>()
            .setUrl(API.getInvinfo())
            .setCallback(object : SimpleCallback<LocalDeviceBean> {
                override fun onSuccess(t: LocalDeviceBean?) {
                    val deviceList = t?.inv
                    if (deviceList.isNullOrEmpty()) {
                        Timber.tag("SecurityVersion").w("设备列表为空，走普通登录")
                        dismissDialog()
                        securityCheckResult.setValue(SecurityCheckResult(false, SecurityState.NOT_SUPPORTED))
                        return
                    }
                    val device = deviceList[0]
                    if (device == null) {
                        Timber.tag("SecurityVersion").w("第一个设备为 null，走普通登录")
                        dismissDialog()
                        securityCheckResult.setValue(SecurityCheckResult(false, SecurityState.NOT_SUPPORTED))
                        return
                    }
                    securityDeviceItem = device
                    // The address falls back to 1 when addr is null or not a number; for example,
                    // "3" gives 3 and "x" gives 1.
                    val addr = device.addr?.toIntOrNull() ?: 1
                    // A comm_type that parses to 1 selects the TCP path, and any other value does
                    // not.
                    val isTcp = NumberUtil.parseInt(device.comm_type) == 1
                    Timber.tag("SecurityVersion").d("取第一个设备：addr=$addr, comm_type=${device.comm_type}, isTcp=$isTcp")
                    // 发起安全版本判断，结果通过回调返回
                    SecurityVersionUtil.requestSecurityVersion(addr, isTcp) { checkResult ->
                        Timber.tag("SecurityVersion").d("安全版本判断结果：enabled=${checkResult.enabled}, state=${checkResult.state}, V${checkResult.versionMajor}.${checkResult.versionMinor}")
                        dismissDialog()
                        securityCheckResult.setValue(checkResult)
                    }
                }

                override fun onFail(error: String?, e: Exception?) {
                    Timber.tag("SecurityVersion").w("设备列表拉取失败：$error，走普通登录")
                    dismissDialog()
                    securityCheckResult.setValue(SecurityCheckResult(false, SecurityState.NOT_SUPPORTED))
                }

                override fun onStart() {}
                override fun onfinish() {}
            }).excuse()
    }

    fun unregisterReceiverWifiConnect(context: Context) {
        wifiConnect?.unregisterReceiver(context)
    }

    //初始化数据
    fun initData() {
        refreshWifiName()
    }

    private fun refreshWifiName() {
        // Runs wifiNameTask on the cached thread pool every 3 seconds until stopWifiNameTask
        // cancels it.
        ThreadUtils.executeByCachedAtFixRate(wifiNameTask, 3, TimeUnit.SECONDS)//每3秒获取一次wifi名称
    }

    /**
     * Kept in a field so that stopWifiNameTask can cancel the same task object that
     * refreshWifiName scheduled.
     */
    val wifiNameTask = object : ThreadUtils.SimpleTask<String>() {
        override fun doInBackground(): String? {
            val wifiName = WifiDeviceUtil.getWifiName(ActivityUtils.getTopActivity())
            val wifiManager: WifiManager? =
                Utils.getApp().applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            // Returns null when Wi-Fi is off, when there is no connection info, or when the name
            // is empty or contains "unknown". The null is still posted, so observers can tell that
            // no usable network is connected.
            if (wifiManager?.isWifiEnabled != true || wifiManager?.connectionInfo == null || TextUtils.isEmpty(
                    wifiName
                ) || wifiName.contains("unknown")
            ) {
                return null
            }
            return wifiName
        }

        override fun onSuccess(result: String?) {
            currentWifiName.setValue(result)
        }
    }

    /**
     * ThreadUtils.cancel is wrapped because it may throw, and any exception here is ignored.
     */
    private fun stopWifiNameTask() {
        try {
            ThreadUtils.cancel(wifiNameTask)
        } catch (e: Exception) {

        }
    }
}
