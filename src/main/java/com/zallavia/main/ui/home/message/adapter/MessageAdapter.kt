/*
 * Binds each message notification item to a row of the item_message layout. The title gets a
 * bracketed label chosen by the item's action prefix, and the time, content and read dot are
 * filled from the item. A divider line shows under every row except the last.
 */
package com.zallavia.main.ui.home.message.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.common.bean.MsgNotiItem

class MessageAdapter : BaseQuickAdapter<MsgNotiItem.MsgNotiSubItem, BaseViewHolder>(R.layout.item_message) {

    override fun convert(holder: BaseViewHolder, item: MsgNotiItem.MsgNotiSubItem) {
        // The divider is hidden only at the last data position. With 5 items, position 4 hides it
        // and positions 0 to 3 show it. Both branches set visibility because holders are recycled
        // and may carry an earlier row's state.
        val viewLine=holder.getView<View>(R.id.view_line)
        if(holder.adapterPosition==data.size-1){
            viewLine.visibility=View.GONE
        }else{
            viewLine.visibility=View.VISIBLE
        }
        // A null action gets the bare title. Otherwise the prefixes are tested in order and the
        // first match wins. The announcement and work-order tests are case-sensitive, while the
        // later ones ignore case. A matched title reads as the label inside 【】, then a space, then
        // the title.
        if (item.action == null) {
            holder.setText(R.id.tv_message_title, item.notificationTitle)
        } else if (item.action!!.startsWith("action_announcement")) { // 公告消息
            holder.setText(
                R.id.tv_message_title,
                   "【"+context.resources.getString(R.string.消息中心_公告)+"】"+" "+item.notificationTitle
            )
        } else if (item.action!!.startsWith("action_work_order")){// 工单消息
            holder.setText(R.id.tv_message_title,
                "【"+context.resources.getString(R.string.消息中心_工单)+"】"+" "+item.notificationTitle)
        }else if (item.action!!.startsWith("action_iv_task",true)){// 通知消息
            holder.setText(R.id.tv_message_title,
                "【"+context.resources.getString(R.string.消息中心_通知)+"】"+" "+item.notificationTitle)
        }else if (item.action!!.startsWith("action_timezone_setting",true)){// 提醒
            holder.setText(R.id.tv_message_title,
                "【"+context.resources.getString(R.string.提醒)+"】"+" "+item.notificationTitle)
        }else if (item.action!!.startsWith("action_upgrade",true)){// 升级
            holder.setText(R.id.tv_message_title,
                "【"+context.resources.getString(R.string.提醒)+"】"+" "+item.notificationTitle)
        }else if (item.action!!.startsWith("action_dynamicTimezone",true)){// 动态时区
            holder.setText(R.id.tv_message_title,
                "【"+context.resources.getString(R.string.消息中心_公告)+"】"+" "+item.notificationTitle)
        } else {
            // Any non-null action that matches no prefix also falls back to the bare title.
            holder.setText(R.id.tv_message_title, item.notificationTitle)
        }
        holder.setText(R.id.tv_message_time, item.createTime)
        // 1-已读，隐藏红点
        holder.setGone(R.id.rl_message_dot, item.readingStatus == 1)
        holder.setText(R.id.tv_message_content, item.notificationContent)
    }

}
