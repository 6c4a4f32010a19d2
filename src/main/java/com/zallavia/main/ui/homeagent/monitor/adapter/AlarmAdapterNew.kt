/*
 * Binds AlarmBean rows into the same item_agent_alarm_list layout as AlarmAdapter. It uses the
 * same level-to-icon-and-color mapping and the same hide-order-mode toggle for ivLevel. Unlike
 * that adapter, it passes each text field straight through, with no dash for empty values.
 */
package com.zallavia.main.ui.homeagent.monitor.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.homeagent.monitor.bean.AlarmBean

class AlarmAdapterNew : BaseQuickAdapter<AlarmBean, BaseViewHolder>(R.layout.item_agent_alarm_list) {
    override fun convert(holder: BaseViewHolder, item: AlarmBean) {
        var ivName = R.drawable.icon_gjq_lan
        var tvName = R.color.kh_primary_color_blue_40a4d6
        var levelIcon = R.drawable.icon_gjq_lan
        // eventLevel is matched as a string. Null, or any value outside "1" to "3", keeps the
        // defaults above, whose level icon is icon_gjq_lan.
        when(item.eventLevel){
            "1" -> {
                ivName = R.drawable.icon_gjq_hong
                levelIcon = R.drawable.icon_gjq_zyxq
                tvName =  R.color.kh_sub_color_red_f46262
            }
            "2" -> {
                ivName = R.drawable.icon_gjq_huang
                levelIcon = R.drawable.icon_gjq_cyxq
                tvName =  R.color.kh_sub_color_yellow_f4d264
            }
            "3" -> {
                ivName = R.drawable.icon_gjq_lan
                levelIcon = R.drawable.icon_gjq_tsxq
                tvName =  R.color.kh_primary_color_blue_40a4d6
            }
        }
        holder.setImageResource(R.id.ivName,ivName)
            .setImageResource(R.id.ivLevel,levelIcon)
            .setTextColor(R.id.tvName,ContextCompat.getColor(context,tvName))
            .setText(R.id.tvName,item.eventName)
            .setText(R.id.tvStationName,item.stationName)
            .setText(R.id.tvDeviceSn,item.sn)
            .setText(R.id.tvDeviceType, item.deviceTypeDesc)
            .setText(R.id.tvTime,item.createTime+"\n"+item.timeZone)
        //关闭工单功能常用功能
        if(LocalUserManager.isHideOrderMode()){
            // Visibility is set in both branches so a recycled row never keeps ivLevel's state
            // from a previous item; GONE also removes the icon's layout space.
            holder.getView<AppCompatImageView>(R.id.ivLevel).visibility = View.GONE
        } else {
            holder.getView<AppCompatImageView>(R.id.ivLevel).visibility = View.VISIBLE
        }
    }
}
