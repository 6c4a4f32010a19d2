/*
 * Keeps Wi-Fi scan data for a network-picking screen. filterWifiResult dedupes raw scan results by
 * SSID, sorts them by strength and stores them in cacheScanResult. A repeating two-second task
 * posts that cache to wifiResult whenever it is non-empty. WifiState callbacks push enable and
 * disable events to action; enabling cancels the poller, and becoming enabled replaces and
 * restarts it. registerReceiver and unregisterReceiver bracket the listener, and unregistering
 * also stops polling.
 */
package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectwifi.module

import android.content.Context
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.text.TextUtils

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.base.util.LocationUtils
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectwifi.action.WifiStateAction
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.WifiState
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.listener.WifiStateListener

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SelectWifiVM : BaseVM() {

    val action = BaseLiveData<WifiStateAction>()

    val wifiResult = BaseLiveData<List<ScanResult>>()

    /**
     * The listener is built on first use, so it is created by the first registerReceiver or
     * unregisterReceiver call.
     */
    val wifiState: WifiState by lazy { WifiState(object : WifiStateListener {
        override fun onWifiDisabling() {
        }

        override fun onWifiDisabled() {
            action.setValue(WifiStateAction.WifiDisabled)
        }

        override fun onWifiEnabling() {
            simpleTask.cancel()
        }

        override fun onWifiEnabled() {
            action.setValue(WifiStateAction.WifiEnabled)
            simpleTask.cancel()
            // The old task is cancelled before a fresh one is built and scheduled, so at most one
            // poller started here is running.
            simpleTask = createSimpleTask()
            ThreadUtils.executeByCachedAtFixRate(simpleTask, 2, TimeUnit.SECONDS)
        }

        override fun onWifiSSID(ssid: String?) {
        }

    })}

    /** 最新的搜索结果 */
    var cacheScanResult: List<ScanResult> = ArrayList()

    fun initData() {
        // This starts the poller built at construction. It posts results only after
        // filterWifiResult has filled the cache.
        ThreadUtils.executeByCachedAtFixRate(simpleTask, 2, TimeUnit.SECONDS)
    }

    /**
     * 跳转GPS设置界面
     */
    fun openSettingGps(requestCode: Int) {
        // The top activity receives the settings result under requestCode.
        LocationUtils.openGpsSettings(ActivityUtils.getTopActivity(), requestCode)
    }
    /**
     * 跳转到Wifi设置界面
     */
    fun openSettingWifi(requestCode: Int) {
        LocationUtils.openWifiSettings(ActivityUtils.getTopActivity(), requestCode)
    }

    /** 注册广播接收者 */
    fun registerReceiver(context: Context) {
        try {
            wifiState.registerReceiver(context)
            val intent = IntentFilter()
            intent.addAction("android.net.wifi.STATE_CHANGE")
            intent.addAction("android.net.wifi.supplicant.STATE_CHANGE")
        }catch (e: Exception) {
            // Failures are printed and swallowed, so the screen continues without state callbacks.
            e.printStackTrace()
        }

    }

    /** 解除注册广播接收者 */
    fun unregisterReceiver(context: Context) {
        try {
            wifiState.unregisterReceiver(context)
            // Cancelling here stops further wifiResult posts after the listener is removed.
            simpleTask.cancel()
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The property is a var because onWifiEnabled swaps in a new task.
     */
    var simpleTask: ThreadUtils.SimpleTask<Boolean> = createSimpleTask()

    private fun createSimpleTask(): ThreadUtils.SimpleTask<Boolean> = object : ThreadUtils.SimpleTask<Boolean>() {
        override fun doInBackground(): Boolean {
           // Only non-emptiness is checked off the main thread, so an empty cache never replaces
           // the list already shown.
           return cacheScanResult.isNotEmpty()
        }

        override fun onSuccess(result: Boolean?) {
            if (result == true) wifiResult.value = cacheScanResult
        }
    }

    /** 过滤并排序ScanResult */
    fun filterWifiResult(scanResults: List<ScanResult>) {
        // runBlocking waits for the IO job, so the caller is blocked until cacheScanResult holds
        // the new list.
        runBlocking {
            launch (Dispatchers.IO) {

                val filterList = ArrayList<ScanResult>()

                for (item in scanResults) {
                    // The first entry of each SSID is kept before sorting. With two "home" entries
                    // at -80 and then -50, the -80 one survives. Once the list has any entry, an
                    // empty SSID counts as already present.
                    if (!isContainWifi(item, filterList)) {
                        filterList.add(item)
                    }
                }
                // Descending by level puts stronger RSSI first, for example -40 before -70.
                filterList.sortWith{ o1, o2 ->
                    o2.level - o1.level
                }

                cacheScanResult = filterList
            }
        }
    }

    private fun isContainWifi(wifiInfo: ScanResult, list: ArrayList<ScanResult>): Boolean {
        if (list.isNotEmpty()) {
            for (item in list) {
                // An empty SSID matches any existing entry, so only an empty SSID that comes first
                // is kept.
                if (TextUtils.isEmpty(wifiInfo.SSID) || wifiInfo.SSID == item.SSID) {
                    return true
                }
            }
        }
        return false
    }
}
