/*
 * Turns WifiConnectListener callbacks for one connection attempt into LiveData posts for
 * SelectWifiVm. Each outcome sets vm.connectComplete. Success also stores a history record through
 * vm.saveHistoryConnect and then posts that record to wifiConnectSuccess. Failure and cancel post
 * a record with a tip to wifiConnectFail.
 */
package com.zallavia.local.ui.selectwifi.module

import android.content.Context
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.zallavia.local.ui.selectwifi.bean.HistoryWifiConnectBean
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.listener.WifiConnectListener

/**
 * 连接采集器热点的结果：成功时记入历史连接并发出成功，失败或取消时带提示发出失败
 */
class ConnectWifiListener(
    private val context: Context,
    private val wifiName: String,
    private val wifiPassword: String,
    private val wifiConnectSuccess: BaseLiveData<HistoryWifiConnectBean>,
    private val wifiConnectFail: BaseLiveData<HistoryWifiConnectBean>,
    private val vm: SelectWifiVm
) : WifiConnectListener {

    /**
     * Builds a record stamped with the current time in milliseconds; tip stays null on success.
     */
    private fun bean(tip: String? = null) = HistoryWifiConnectBean().apply {
        wifiName = this@ConnectWifiListener.wifiName
        wifiPassword = this@ConnectWifiListener.wifiPassword
        saveTime = System.currentTimeMillis()
        this.tip = tip
    }

    override fun connecting() {
    }

    override fun connectSuccess() {
        vm.connectComplete = true
        val connectBean = bean()
        // The same record object is saved and then posted.
        vm.saveHistoryConnect(connectBean)
        wifiConnectSuccess.value = connectBean
    }

    override fun connectFailed(errorTip: String?) {
        vm.connectComplete = true
        // A null errorTip falls back to the generic failure text, which cancelConnect also uses.
        wifiConnectFail.value = bean(errorTip ?: context.getString(R.string.配置网络_连接失败))
    }

    override fun cancelConnect() {
        vm.connectComplete = true
        wifiConnectFail.value = bean(context.getString(R.string.配置网络_连接失败))
    }
}
