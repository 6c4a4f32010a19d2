/*
 * Shows the device identifiers passed in under the "device" string-list extra, lets the user pick
 * some or all of them, and forwards the picked ones to NetworkConfigurationSelectWifiActivity
 * under the same "device" key. DeviceAdapter holds the picked set in selectDevice. Both the row
 * click listener and the select-all button compare itemCount with selectDevice.size to choose the
 * select-all label. initData fills the adapter, or closes the screen when the extra is missing or
 * empty.
 */
package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice

import android.content.Intent
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice.adapter.DeviceAdapter
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice.module.SelectDevcieVM
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectwifi.NetworkConfigurationSelectWifiActivity
import com.zallavia.main.util.ClickUtil

class NetworkConfigurationSelectDevcieActivity : AppVmActivity<SelectDevcieVM>() {
    val rvDevice: RecyclerView? by lazy { findViewById(R.id.rv_device) }

    val tvSelectAll: TextView? by lazy { findViewById(R.id.tv_select_all) }

    val tvNextStep: TextView? by lazy { findViewById(R.id.tv_next_step) }

    val tbTitle: MyTitleBar? by lazy { findViewById(R.id.title_bar) }

    /**
     * A row click toggles that position in or out of the selection, then relabels the select-all
     * button. Equal counts mean every row is picked, so with 4 rows and 4 picked the label becomes
     * R.string.取消全选; otherwise it is R.string.全选.
     */
    val adapter: DeviceAdapter by lazy {
        DeviceAdapter().apply {
            setOnItemClickListener { _, _, position ->
                if (isSelectDevice(position)) unselectDevice(position) else selectDevice(position)
                tvSelectAll?.text = getString(if (itemCount == selectDevice.size) R.string.取消全选 else R.string.全选)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_network_configuration_select_device
    }

    override fun initView() {
        rvDevice?.adapter = adapter
        // The "(1 / 2)" suffix marks this screen as step one of two in the title.
        tbTitle?.title = getString(R.string.配置网络_配置网络) + "(1 / 2)"
        initListener()
    }

    private fun initListener() {
        ClickUtil.applySingleDebouncing(tvSelectAll) {
            // A full selection is cleared, and anything less becomes a full selection. For
            // example, 5 rows with 2 picked calls selectAll. The label is recomputed afterwards
            // from the new counts.
            if (adapter.itemCount == adapter.selectDevice.size) {
                adapter.cleadSelect()
            } else {
                adapter.selectAll()
            }
            tvSelectAll?.text = getString(if (adapter.itemCount == adapter.selectDevice.size) R.string.取消全选 else R.string.全选)
        }
        ClickUtil.applySingleDebouncing(tvNextStep) {
            // With nothing picked, the user gets a toast and the next screen is not opened.
            if (adapter.selectDevice.isEmpty()) {
                toast(R.string.配置网络_未选择设备)
                return@applySingleDebouncing
            }
            startActivity(Intent(this, NetworkConfigurationSelectWifiActivity::class.java).apply {
                // The extra key "device" matches the key initData reads, so the next screen
                // receives the picked identifiers the same way this one received the full list.
                putStringArrayListExtra("device", adapter.selectDevice)
            })
        }
    }

    override fun initData() {
        val devices = intent.getStringArrayListExtra("device")
        // Both null and empty lists end the screen, and the return keeps setNewInstance from being
        // called with them.
        if (devices.isNullOrEmpty()) {
            finish()
            return
        }
        adapter.setNewInstance(devices)
    }
}
