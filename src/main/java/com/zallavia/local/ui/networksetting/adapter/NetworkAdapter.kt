/*
 * Binds each NetwokSettingBean to one item_local_network_screen row, showing its name, ip_f and
 * mac_f.
 */
package com.zallavia.local.ui.networksetting.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.local.ui.networksetting.bean.NetwokSettingBean

/**
 * 采集器网口列表：名称、IP、MAC
 */
class NetworkAdapter : BaseQuickAdapter<NetwokSettingBean, BaseViewHolder>(R.layout.item_local_network_screen) {

    override fun convert(holder: BaseViewHolder, item: NetwokSettingBean) {
        // A null field becomes an empty string, so every bind sets all three views of the row.
        holder.setText(R.id.tv_network_name, item.name ?: "")
            .setText(R.id.tv_network_ip, item.ip_f ?: "")
            .setText(R.id.tv_network_mac, item.mac_f ?: "")
    }
}
