/*
 * Shows each collector SN as its row number and hotspot name, with a ticked or unticked icon. The
 * select methods change selectDevice and then redraw the affected rows, so the icons always follow
 * it. selectDevice holds SN strings, so membership is decided by text equality.
 */
package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.util.wifi.WifiConnectUtil

/** Collector SNs to configure, each with a tick; selectDevice keeps the ticked ones in list order. */
class DeviceAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_agent_nerword_configuration_device_item) {
    val selectDevice = ArrayList<String>()

    override fun convert(holder: BaseViewHolder, item: String) {
        // The row number comes from getItemPosition of the item, so a second item "A1" reads "2
        // WIFI:SN_A1".
        holder.setText(R.id.tv_device, "${getItemPosition(item) + 1}  WIFI:${WifiConnectUtil.getCollectWifiName(item)}")
            .setImageResource(R.id.iv_select, if (item in selectDevice) R.drawable.icon_kcq_xuanzhong else R.drawable.icon_kcq_weixuanzhong)
    }

    fun isSelectDevice(position: Int) = getItem(position) in selectDevice

    fun selectDevice(position: Int) {
        selectDevice.add(getItem(position))
        // Re-sorting by position in data keeps the ticks in list order: ticking row 3 and then row
        // 1 gives [row 1, row 3].
        selectDevice.sortBy { data.indexOf(it) }
        notifyItemChanged(position)
    }

    fun unselectDevice(position: Int) {
        selectDevice.remove(getItem(position))
        notifyItemChanged(position)
    }

    fun selectAll() {
        selectDevice.clear()
        selectDevice.addAll(data)
        notifyDataSetChanged()
    }

    fun cleadSelect() {
        selectDevice.clear()
        notifyDataSetChanged()
    }
}
