/*
 * Binds each setting bean to one control row built from a single item layout. BaseQuickAdapter
 * calls convert for each position to fill the title, value and unit texts and to set the row
 * background.
 */
package com.zallavia.main.ui.device.detail

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.device.bean.DeviceDetailBean

class DeviceDetailAdapter :
    BaseQuickAdapter<DeviceDetailBean.DeviceEnterSettingBean, BaseViewHolder>(R.layout.item_device_detail_control) {


    override fun convert(holder: BaseViewHolder, item: DeviceDetailBean.DeviceEnterSettingBean) {
        val mConstraintLayout =  holder.getView<ConstraintLayout>(R.id.cl_device_detail_operate_content)
        // The text views are fetched with getViewOrNull, so a row layout missing one simply leaves
        // that field unset. The container uses getView and must exist.
        val mOperateTitleText = holder.getViewOrNull<AppCompatTextView>(R.id.tv_device_operate_title)
        val mOperateValueText = holder.getViewOrNull<AppCompatTextView>(R.id.tv_device_operate_value)
        val mOperateUnitText = holder.getViewOrNull<AppCompatTextView>(R.id.tv_device_operate_unit)
        mOperateTitleText?.text = item.typeName
        mOperateValueText?.text = item.value
        mOperateUnitText?.text = item.unit
        // bg must be a non-null drawable resource id, or binding throws a NullPointerException.
        mConstraintLayout.setBackgroundResource(item.bg!!)

    }
}
