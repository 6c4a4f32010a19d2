/*
 * Binds each other-device row into the inverter row layout. A null or empty SN, name or type shows
 * as a dash, the status code picks one of three icons, and the more arrow is removed from every
 * row.
 */
package com.zallavia.main.ui.device.other

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.device.other.bean.OtherDeviceBean

/**
 * Rows of the other-devices list: SN, name, type and a status icon (1 offline, 3 abnormal,
 * otherwise normal), drawn like the inverter rows.
 */
class OtherDeviceAdapter : BaseQuickAdapter<OtherDeviceBean.Data, BaseViewHolder>(R.layout.item_inverter_root) {

    override fun convert(holder: BaseViewHolder, item: OtherDeviceBean.Data) {
        holder.setText(R.id.tv_inverter_sn, if (TextUtils.isEmpty(item.sn)) "-" else item.sn)
        holder.setText(R.id.tv_inverter_device_name, if (TextUtils.isEmpty(item.deviceName)) "-" else item.deviceName)
        holder.setText(R.id.tv_inverter_device_type, if (TextUtils.isEmpty(item.deviceTypeName)) "-" else item.deviceTypeName)
        // Any code other than 1 or 3, including the default 0, shows the normal icon.
        holder.setImageResource(R.id.iv_inverter_error, when (item.statusCode) {
            1 -> R.drawable.icon_q_lixian_s
            3 -> R.drawable.icon_q_yichang_s
            else -> R.drawable.icon_q_zhengchang_s
        })
        // Gone takes the arrow out of the layout instead of leaving a blank space.
        holder.setGone(R.id.iv_inverter_more, true)
    }
}
