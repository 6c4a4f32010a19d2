/*
 * Shows each DeviceSettingItemData row's name and a readable form of its value: the matching
 * status label when status options exist, otherwise the stored text or a number rounded to a
 * precision taken from its range.
 */
package com.zallavia.main.ui.device.control

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.main.ui.device.bean.DeviceSettingItemData
import com.zallavia.main.util.AppUtils
import java.util.Locale

class DeviceRemoteMoreAdapter : BaseQuickAdapter<DeviceSettingItemData, BaseViewHolder>(R.layout.item_set_param_signal) {
    override fun convert(holder: BaseViewHolder, item: DeviceSettingItemData) {
        holder.setText(R.id.tv_name, item.itemName)
        item.property?.let {
            if (item.statusDescriptions.size > 0) {
                // If no option's val equals propertyValue, null is passed and the row shows no
                // label.
                holder.setText(R.id.tv_content, item.statusDescriptions.firstOrNull { its ->
                    its.`val` == item.propertyValue
                }?.name)
            } else {
                // A null range leaves the content view unset, while an empty range shows the
                // stored value unchanged.
                if (item.rangeData == null)
                    return
                if (item.rangeData.isNullOrEmpty()) {
                    holder.setText(R.id.tv_content, item.propertyValue)
                    return
                }
                val propertyValue = item.propertyValue
                if (!propertyValue.isNullOrEmpty()) {
                    val maxDe = AppUtils.getRangeDecimal(item.rangeData!!)
                    // The count from getRangeDecimal becomes the format precision, so 2 turns
                    // "3.14159" into "3.14"; Locale.ENGLISH keeps the dot as the separator.
                    val value = String.format(Locale.ENGLISH, "%." + maxDe + "f", NumberUtil.parseDouble(propertyValue))
                    holder.setText(R.id.tv_content, value)
                } else {
                    holder.setText(R.id.tv_content, "")
                }
            }
        }
    }

}
