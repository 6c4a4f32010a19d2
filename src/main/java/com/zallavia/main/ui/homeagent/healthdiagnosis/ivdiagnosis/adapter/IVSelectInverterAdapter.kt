/*
 * Shows each IvDeviceBean in one item_select_station_or_device row, the same layout the station
 * list uses.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.bean.IvDeviceBean

/**
 * The devices an I-V scan can run on
 */
class IVSelectInverterAdapter : BaseQuickAdapter<IvDeviceBean, BaseViewHolder>(R.layout.item_select_station_or_device) {

    override fun convert(holder: BaseViewHolder, item: IvDeviceBean) {
        if (item.deviceName.isNullOrEmpty()) {
            holder.setText(R.id.tv_name, item.deviceSn)
        } else {
            // With both values set, the row shows the name followed by the serial in brackets:
            // "Roof" and "A123" give "Roof(A123)".
            holder.setText(R.id.tv_name, item.deviceName + "(" + item.deviceSn + ")")
        }
    }
}
