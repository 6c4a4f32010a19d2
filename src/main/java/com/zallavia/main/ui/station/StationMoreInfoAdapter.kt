/*
 * Binds each StationMoreInfoBean to one detail row showing an icon, a title with an optional unit
 * in parentheses, and a value. It hides the divider view on the last row and adds a trailing icon
 * only to the title that matches one string resource.
 */
package com.zallavia.main.ui.station

import android.text.TextUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

class StationMoreInfoAdapter: BaseQuickAdapter<StationMoreInfoBean, BaseViewHolder>(R.layout.item_station_detail_more_info) {
    override fun convert(holder: BaseViewHolder, item: StationMoreInfoBean) {
        holder.setImageDrawable(R.id.iv_station_detail_more_info_icon, ResourcesCompat.getDrawable(context.resources, item.icon!!, null))
        // A null or empty unit adds nothing, while unit "kW" with title "Power" gives "Power(kW)".
        val unit = if (item.unit == null || TextUtils.isEmpty(item.unit)) "" else "(${item.unit})"
        val view = holder.getView<AppCompatTextView>(R.id.tv_station_detail_more_info_title)
        view.text = "${item.title}$unit"
        holder.setText(R.id.tv_station_detail_more_info_value, item.value)
        if (holder.adapterPosition == data.size - 1) {
            holder.setVisible(R.id.view8, false)
        }
        if (item.title == context.resources.getString(R.string.电站详情_收益)) {
            view.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_yxmq_wenhao,0)
            view.compoundDrawablePadding = SizeUtils.dp2px(5f)
        } else {
            // Clearing the drawable here stops a recycled row from keeping the trailing icon that
            // was set for the other title.
            view.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0)
        }
    }
}
