/*
 * Each item is parsed with fastjson when its row is bound.
 */
package com.zallavia.local.ui.chargedischargerecord.selectdevice.adapter

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.local.ui.chargedischargerecord.selectdevice.bean.DeviceBean

/**
 * 充放电设备列表：每项为一台设备的 JSON，显示其名称
 */
class DeviceAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_local_charge_discharge_device) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // Malformed JSON is caught and gives a null bean, so the row shows empty text instead of
        // throwing.
        val bean = try {
            JSON.parseObject(item, DeviceBean::class.java)
        } catch (e: Exception) {
            null
        }
        holder.setText(R.id.tvName, bean?.name ?: "")
    }
}
