/*
 * Binds each AlarmBean to an item_alarm row. Empty text fields show "-", and the event level picks
 * the name color and two icons. The operate icon's visibility comes from showOrder and the
 * hide-order mode. Taps on the operate icon and on the whole item are registered as child clicks,
 * so the host receives them through the adapter's child-click listener.
 */
package com.zallavia.main.ui.home.alarm

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.common.bean.LocalUserManager

class AlarmAdapter : BaseQuickAdapter<AlarmBean, BaseViewHolder>(R.layout.item_alarm) {

    /**
     * Read only inside convert, so rows that are already bound keep their old icon state until
     * they are bound again.
     */
    var showOrder: Boolean = false
    fun showOrderIcon(show: Boolean) {
        showOrder = show
    }

    init {
        addChildClickViewIds(R.id.iv_alarm_operate, R.id.cl_alarm_item)
    }

    override fun convert(holder: BaseViewHolder, item: AlarmBean) {
        holder.setText(
            R.id.tv_alarm_name, if (TextUtils.isEmpty(item.eventName)) "-"
            else item.eventName
        )
        holder.setText(
            R.id.tv_alarm_plant, if (TextUtils.isEmpty(item.stationName)) "-"
            else item.stationName
        )
        holder.setText(
            R.id.tv_alarm_device, if (TextUtils.isEmpty(item.sn)) "-"
            else item.sn
        )
        holder.setText(
            R.id.tv_value_type, if (TextUtils.isEmpty(item.deviceTypeName)) "-"
            else item.deviceTypeName
        )
        // A value like "12:30(GMT)" shows "12:30" with "(GMT)" on the next line.
        holder.setText(
            R.id.tv_alarm_time,
            if (TextUtils.isEmpty(item.creatTime)) "-" else item.creatTime.replace("(", "\n(")
        )
        val ivOperate: AppCompatImageView = holder.getView(R.id.iv_alarm_operate)
        val ivLevel: AppCompatImageView = holder.getView(R.id.iv_alarm_level)
        // Any level other than 1, 2 or 3 sets nothing, so a recycled row keeps the color and icons
        // of the item it showed before.
        when (item.eventLevel) {
            1 -> {
                // 重要
                holder.setTextColor(
                    R.id.tv_alarm_name,
                    context.resources.getColor(R.color.kh_sub_color_red_f46262)
                )
                ivLevel.setImageResource(R.drawable.icon_gjq_zy)
                ivOperate.setImageResource(R.drawable.icon_gjq_zyxq)
            }
            2 -> {
                // 一般
                holder.setTextColor(
                    R.id.tv_alarm_name,
                    context.resources.getColor(R.color.kh_sub_color_yellow_f4d264)
                )
                ivLevel.setImageResource(R.drawable.icon_gjq_cy)
                ivOperate.setImageResource(R.drawable.icon_gjq_cyxq)
            }
            3 -> {
                // 提示
                holder.setTextColor(
                    R.id.tv_alarm_name,
                    context.resources.getColor(R.color.kh_primary_color_blue_40a4d6)
                )
                ivLevel.setImageResource(R.drawable.icon_gjq_lan)
                ivOperate.setImageResource(R.drawable.icon_gjq_tsxq)
            }
        }
        // Cases: if showOrder is false and hide mode is off, the icon is GONE. If hide mode is on,
        // the icon is INVISIBLE whatever showOrder is, so it keeps its space. If showOrder is true
        // and hide mode is off, the icon is VISIBLE.
        if (!showOrder) {
            ivOperate.visibility = View.GONE
        }
        if (LocalUserManager.isHideOrderMode()){
            ivOperate.visibility = View.INVISIBLE
        }else if (showOrder){
            ivOperate.visibility = View.VISIBLE
        }
    }
}
