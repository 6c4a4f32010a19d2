/*
 * Binds each scanned BleDevice into one list row.
 */
package com.zallavia.local.ui.bluetoothlist.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.clj.fastble.data.BleDevice
import com.hjq.demo.R

/**
 * 扫描到的蓝牙设备：名称、MAC、信号
 */
class BluetoothListAdapter : BaseQuickAdapter<BleDevice, BaseViewHolder>(R.layout.item_local_bluetooth_list) {

    override fun convert(holder: BaseViewHolder, item: BleDevice) {
        // A missing name or MAC shows empty text; rssi shows as its number, for example -60.
        holder.setText(R.id.tvName, item.name ?: "")
            .setText(R.id.tvMac, item.mac ?: "")
            .setText(R.id.tvRssi, item.rssi.toString())
    }
}
