/*
 * Shared row binding for any point type derived from the system setting point; subclasses only fix
 * the type.
 */
package com.zallavia.main.ui.storesystem

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import java.text.SimpleDateFormat

/**
 * 多点设置：每行一个点位，选择项显示其文本，秒级时间戳显示为日期时间，可编辑的行显示箭头
 */
abstract class StoreSystemMultSettingPointAdapter<T : StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd.StoreSystemSystemSettingPoint> :
    BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_run_data_normal_item) {

    override fun convert(holder: BaseViewHolder, item: T) {
        holder.setText(R.id.tv_run_data_title, item.point_name ?: "")
        // val is a Kotlin keyword, hence the backticks; a null value shows as empty.
        var value = item.`val` ?: ""
        if (item.edit_type == 3) {
            // For selects (edit_type 3), the option whose value equals val replaces the text, and
            // a null val matches option "0"; with no match the raw value stays.
            item.select_text?.firstOrNull { it.value == (item.`val` ?: "0") }?.let { value = it.text ?: "" }
        }
        // For timestamps (edit_type 4, time_type 1), val is in seconds and is multiplied by 1000
        // to get milliseconds. For example, 1700000000 becomes 1700000000000 ms, formatted in the
        // device's default time zone.
        if (item.edit_type == 4 && item.time_type == 1) {
            value = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(NumberUtil.parseLong(item.`val` ?: "0") * 1000)
        }
        holder.setText(R.id.tv_run_data_value, value)
        // The arrow shows only when edit_attr is 0; any other value hides it.
        holder.setGone(R.id.iv_more, item.edit_attr != 0)
        holder.setGone(R.id.v_line, holder.layoutPosition == data.size - 1)
    }
}
