/*
 * Binds each BleConnectDevice into one device-info row.
 */
package com.zallavia.local.ui.bluetoothmain.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.local.util.analysis.bluetooth.bean.BleConnectDevice

/**
 * 已连接并识别的蓝牙设备：名称、SN、设备类型、版本
 */
class BluetoothMainAdapter : BaseQuickAdapter<BleConnectDevice, BaseViewHolder>(R.layout.layout_device_info_item) {

    override fun convert(holder: BaseViewHolder, item: BleConnectDevice) {
        // A missing SN shows "--"; other missing fields, including a device with no BleDevice,
        // show empty text.
        holder.setText(R.id.tvDeviceName, item.bleDevice?.name ?: "")
            .setText(R.id.tvSn, item.sn ?: "--")
            .setText(R.id.tvTitle, item.deviceTypeDesc ?: "")
            .setText(R.id.tvVersion, item.version ?: "")
    }
}
