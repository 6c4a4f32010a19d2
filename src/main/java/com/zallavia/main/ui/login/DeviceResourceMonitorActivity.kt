/*
 * Shows a fixed list of device module statuses in a RecyclerView. initData builds the rows and
 * binds each one's name, status text and status background through an anonymous quick adapter,
 * then attaches a vertical LinearLayoutManager.
 */
package com.zallavia.main.ui.login

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.hjq.demo.app.AppActivity

/**
 *  设备资源监控
 */
class DeviceResourceMonitorActivity : AppActivity() {
    /**
     * Looked up on first access, which happens in initData, and cached afterwards.
     */
    private val rvMonitor: RecyclerView by lazy {
        findViewById(R.id.rv_device_monitor)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_resource_monitor
    }

    override fun initView() {


    }

    override fun initData() {
        // The rows are hard-coded, and both use the green status shape.
        val list = mutableListOf<MonitorItem>(
            MonitorItem(name = "HMI通信", status = "正常", bgRes = R.drawable.shape_status_green),
            MonitorItem(name = "拉弧模块", status = "正常", bgRes = R.drawable.shape_status_green)
        )
        val adapter = object : BaseQuickAdapter<MonitorItem, BaseViewHolder>(
            R.layout.item_device_resource_monitor,
            list
        ) {
            // Runs for each bound row; the status view takes both its text and its background from
            // the same item.
            override fun convert(baseViewHolder: BaseViewHolder, item: MonitorItem) {
                baseViewHolder.setText(R.id.tv_monitor_name, item.name)
                    .setText(R.id.tv_monitor_status, item.status)
                    .setBackgroundResource(R.id.tv_monitor_status,item.bgRes)
            }
        }
        rvMonitor.layoutManager = LinearLayoutManager(this)
        rvMonitor.adapter = adapter
    }

    /**
     * bgRes is a drawable resource id that is applied as the status view's background.
     */
    private data class MonitorItem(
        val name: String,
        val status: String,
        val bgRes:Int
    )
}
