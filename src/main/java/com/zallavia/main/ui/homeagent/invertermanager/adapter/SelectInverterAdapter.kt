/*
 * Same layout and binding as InverterManagerAdapter, so any change to the row must be made in both
 * classes for the two lists to stay alike.
 */
package com.zallavia.main.ui.homeagent.invertermanager.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.monitor.bean.DeviceInfo

/**
 * The devices to choose from: serial, type, model and state. Empty values show "-".
 */
class SelectInverterAdapter : BaseQuickAdapter<DeviceInfo, BaseViewHolder>(R.layout.item_inverter_manager_list) {

    override fun convert(holder: BaseViewHolder, item: DeviceInfo) {
        // Each of the four texts is checked separately: a device that has only a serial shows its
        // serial and then "-" three times.
        holder.setText(R.id.tvName, if (TextUtils.isEmpty(item.sn)) "-" else item.sn)
            .setText(R.id.tvType, if (TextUtils.isEmpty(item.deviceTypeDesc)) "-" else item.deviceTypeDesc)
            .setText(R.id.tvModel, if (TextUtils.isEmpty(item.deviceModel)) "-" else item.deviceModel)
            .setText(R.id.tvState, if (TextUtils.isEmpty(item.deviceStateDesc)) "-" else item.deviceStateDesc)
    }
}
