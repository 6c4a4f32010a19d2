/*
 * Shows the result of a configuration run. It reads a list of DeviceStatusBean from the "device"
 * extra and puts devices with status 1 in the success list and status 2 in the fail list, each
 * with its own DeviceStatusAdapter. Quit closes the select-device, select-wifi and
 * collect-configuration screens, then itself. Continue closes the same screens, then reopens
 * select-wifi with the failed devices' names so they can be configured again.
 */
package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.configresult

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.CollectNetworkConfigurationActivity
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.adapter.DeviceStatusAdapter
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.bean.DeviceStatusBean
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice.NetworkConfigurationSelectDevcieActivity
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice.module.SelectDevcieVM
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectwifi.NetworkConfigurationSelectWifiActivity
import com.zallavia.main.util.ClickUtil
import java.util.ArrayList

class ConfigResultActivity : AppVmActivity<SelectDevcieVM>() {
    /**
     * These lazy lookups run findViewById on first access, so they must not be read before the
     * layout is set.
     */
    val tvConfigSuccess by lazy { findViewById<TextView>(R.id.tv_config_success) }
    val rvConfigSuccess by lazy { findViewById<RecyclerView>(R.id.rv_config_success) }
    val tvConfigFail by lazy { findViewById<TextView>(R.id.tv_config_fail) }
    val rvConfigFail by lazy { findViewById<RecyclerView>(R.id.rv_config_fail) }
    val tvQuit by lazy { findViewById<TextView>(R.id.tv_quit) }
    val tvContinue by lazy { findViewById<TextView>(R.id.tv_continue) }
    /**
     * Two separate adapter instances, so the success and fail lists keep their own data.
     */
    val successAdapter by lazy { DeviceStatusAdapter() }
    val failAdapter by lazy { DeviceStatusAdapter() }
    override fun getLayoutId(): Int {
        return R.layout.activity_network_configuration_result
    }

    override fun initView() {
        rvConfigSuccess?.adapter = successAdapter
        rvConfigFail?.adapter = failAdapter
        initListener()
    }

    private fun initListener() {
        ClickUtil.applySingleDebouncing(tvQuit) {

            exitActivitys()

            finish()
        }

        ClickUtil.applySingleDebouncing(tvContinue) {

            exitActivitys()

            // Only non-null device names from the fail list are passed on. The list is copied into
            // an ArrayList because putStringArrayListExtra requires one.
            val device = mutableListOf<String>()
            failAdapter.data.forEach {
                it.device?.let { it1 -> device.add(it1) }

            }
            startActivity(
                Intent(
                    this,
                    NetworkConfigurationSelectWifiActivity::class.java
                ).putStringArrayListExtra("device", ArrayList(device))
            )
            finish()
        }
    }

    /**
     * Each call closes any open instances of that screen class, which clears the flow behind this
     * screen.
     */
    private fun exitActivitys() {
        ActivityUtils.finishActivity(NetworkConfigurationSelectDevcieActivity::class.java)
        ActivityUtils.finishActivity(NetworkConfigurationSelectWifiActivity::class.java)
        ActivityUtils.finishActivity(CollectNetworkConfigurationActivity::class.java)
    }

    override fun initData() {
        // The safe cast gives null when the extra is missing or not a list. The element type is
        // not checked.
        val devices =
            intent.getSerializableExtra("device") as? MutableList<DeviceStatusBean>
        // With nothing to show, this screen and the select-wifi screen are closed.
        if (devices.isNullOrEmpty()) {
            ActivityUtils.finishActivity(NetworkConfigurationSelectWifiActivity::class.java)
            finish()
            return
        }
        val success = mutableListOf<DeviceStatusBean>()
        val fail = mutableListOf<DeviceStatusBean>()
        // Devices with any other status, such as 0, appear in neither list.
        devices.forEach {
            when(it.status){
                1 -> success.add(it)
                2 -> fail.add(it)
            }
        }
        // Each section is made visible only when it has items.
        if (success.isNotEmpty()){
            tvConfigSuccess?.visibility = View.VISIBLE
            rvConfigSuccess?.visibility = View.VISIBLE
            successAdapter.setNewInstance(success)
        }
        // With no failures there is nothing to retry, so Continue is hidden.
        if (fail.isEmpty()){
            tvContinue?.visibility = View.GONE
        }else{
            tvConfigFail?.visibility = View.VISIBLE
            rvConfigFail?.visibility = View.VISIBLE
            tvContinue?.visibility = View.VISIBLE
            failAdapter.setNewInstance(fail)
        }
    }
}
