/*
 * Binds each bean's typeName, value and unit to the three text views of
 * item_device_detail_control. BatteryVm.getBatteryInfoTagNeeded sets only typeCode, typeName and
 * bg on these beans; value and unit are left to the caller, and bg is not read here.
 */
package com.zallavia.main.ui.device.battery

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.device.bean.DeviceDetailBean

/**
 * Grid of a battery's key figures, each a name with value and unit.
 */
class BatteryTagAdapter :
    BaseQuickAdapter<DeviceDetailBean.DeviceEnterSettingBean, BaseViewHolder>(R.layout.item_device_detail_control) {

    override fun convert(holder: BaseViewHolder, item: DeviceDetailBean.DeviceEnterSettingBean) {
        holder.setText(R.id.tv_device_operate_title, item.typeName)
        holder.setText(R.id.tv_device_operate_value, item.value)
        holder.setText(R.id.tv_device_operate_unit, item.unit)
    }
}
