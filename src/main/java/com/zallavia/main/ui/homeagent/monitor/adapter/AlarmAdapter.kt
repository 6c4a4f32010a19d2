/*
 * Binds AlarmDetail rows into item_agent_alarm_list. convert maps the event level to two icons and
 * a title color, and puts a dash in each text field that is null or empty. It then shows or hides
 * the level icon according to LocalUserManager's hide-order mode. The adapter keeps no state of
 * its own.
 */
package com.zallavia.main.ui.homeagent.monitor.adapter

import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.home.alarm.bean.AlarmDetail

class AlarmAdapter : BaseQuickAdapter<AlarmDetail, BaseViewHolder>(R.layout.item_agent_alarm_list) {
    override fun convert(holder: BaseViewHolder, item: AlarmDetail) {
        // These are the defaults for any level text other than "1", "2" or "3"; "3" differs from
        // them only in levelIcon, which becomes icon_gjq_tsxq.
        var ivName = R.drawable.icon_gjq_lan
        var tvName = R.color.kh_primary_color_blue_40a4d6
        var levelIcon = R.drawable.icon_gjq_lan
        // Matching uses the text form, so a value whose toString() is "2" picks the second branch.
        when(item.eventLevel.toString()){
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
            .setText(R.id.tvName,
                if(TextUtils.isEmpty(item.eventName)){
                    "-"
                } else {
                item.eventName
            })
            .setText(R.id.tvStationName,if(TextUtils.isEmpty(item.stationName)){
                "-"
            } else item.stationName)
            .setText(R.id.tvDeviceSn,if(TextUtils.isEmpty(item.sn)) "-" else item.sn)
            .setText(R.id.tvDeviceType,if(TextUtils.isEmpty(item.deviceTypeDesc)) "-" else  item.deviceTypeDesc)
            .setText(R.id.tvTime,item.createTime+"\n"+item.timeZone)
        //关闭工单功能常用功能
        if(LocalUserManager.isHideOrderMode()){
            // Both branches set visibility because a recycled holder may still carry ivLevel's
            // state from an earlier row.
            holder.setGone(R.id.ivLevel,true)
        } else {
            holder.setGone(R.id.ivLevel,false)
        }
    }
}
