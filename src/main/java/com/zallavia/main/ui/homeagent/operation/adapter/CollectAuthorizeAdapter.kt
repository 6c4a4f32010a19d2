/*
 * Binds gateway list rows, showing a dash for any null or empty text field and a check icon only
 * in batch mode. Selection lives in each item's isChecked flag. toggleSelect, getSelectItems,
 * isSelectNone and clearSelect therefore all read or write the same data list the rows are drawn
 * from.
 */
package com.zallavia.main.ui.homeagent.operation.adapter

import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.operation.bean.ListGatewayOutput

class CollectAuthorizeAdapter() :
    BaseQuickAdapter<ListGatewayOutput, BaseViewHolder>(
        R.layout.item_collect_authorize_list
    ) {

    //是否多选模式
    var isBatchMode = false

    override fun convert(holder: BaseViewHolder, item: ListGatewayOutput) {
        holder.getView<AppCompatImageView>(R.id.ivSelectedMode).apply {
            // isBatchMode is read only while binding, so a change shows only after the adapter
            // refreshes its rows.
            visibility = if (isBatchMode) View.VISIBLE else View.GONE
            setImageResource(if (item.isChecked) R.drawable.icon_checked else R.drawable.icon_uncheck)
        }
        holder.setText(R.id.tvSn, if (item.sn.isNullOrEmpty()) "-" else item.sn)
            .setText(R.id.tvFactoryType, if (TextUtils.isEmpty(item.factoryType)) "-" else item.factoryType) //厂家型号
            .setText(R.id.tvErpOrderNo, if (TextUtils.isEmpty(item.erpOrderNo)) "-" else item.erpOrderNo) //销售订单
            .setText(R.id.tvAgentName, if (TextUtils.isEmpty(item.agentName)) "-" else item.agentName) //上级代理商
            .setText(R.id.tvRegionName, if (TextUtils.isEmpty(item.regionName)) "-" else item.regionName) //归属区域
            .setText(R.id.tvUpdateTime, if (TextUtils.isEmpty(item.updateTime)) "-" else item.updateTime) //更新时间

    }

    // 切换选中状态，并刷新指定 item
    fun toggleSelect(position: Int) {
        // getItemOrNull returns null for an out-of-range position, so a position such as -1
        // changes nothing.
        val item = getItemOrNull(position) ?: return
        item.isChecked = !item.isChecked
        notifyItemChanged(position)
    }

    // 判断当前是否无任何选中
    fun isSelectNone(): Boolean {
        // An empty list counts as none selected, because all is true over no items.
        return data.all { !it.isChecked }
    }

    // 获取所有选中的 item
    fun getSelectItems(): List<ListGatewayOutput> {
        return data.filter { it.isChecked }
    }

    // 清空所有选中（刷新全部 item）
    fun clearSelect() {
        data.forEach { it.isChecked = false }
        // Uses a full refresh because any row may have been checked.
        notifyDataSetChanged()
    }

}
