/*
 * Binds each engineering config entry to one list row: the name, then enable state, protocol name
 * and communication type as localized "label : value" lines. The row's showDelete flag decides
 * whether the delete icon is shown.
 */
package com.zallavia.local.ui.collectorconfig

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

class EngineeringConfigAdapter : BaseQuickAdapter<EngineerConfigListBean.EngineerConfigBean, BaseViewHolder>(R.layout.item_engineering_config) {
    override fun convert(holder: BaseViewHolder, item: EngineerConfigListBean.EngineerConfigBean) {
        holder.setText(R.id.tv_name, item.name)
        // Only enable == 1 counts as enabled; any other value shows the disabled text.
        holder.setText(R.id.tv_enable_value,"${context.resources.getString(R.string.启用状态)} : ${if(item.enable == 1)context.resources.getString(R.string.启用)else context.resources.getString(R.string.不启用)}")
        holder.setText(R.id.tv_protocal_name,"${context.resources.getString(R.string.协议名称)} : ${item.protocol_name}")
        // comm_type 1 shows TCP Modbus; 0 and any unknown value fall back to the serial label.
        holder.setText(R.id.tv_communication_type,"${context.resources.getString(R.string.通讯方式)} : ${
            when(item.comm_type){
                0->context.resources.getString(R.string.串口)
                1->context.resources.getString(R.string.TCP_Modbus)
                else->context.resources.getString(R.string.串口)
            }
        }")
        if(item.showDelete){
            holder.setGone(R.id.iv_delete,false)
        }else{
            holder.setGone(R.id.iv_delete,true)
        }
    }

}
