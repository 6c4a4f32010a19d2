/*
 * Binds one collector device to each row of item_collect_manager_list. Each text field shows "-"
 * when its value is null or empty. Three status flags each choose both a label and an icon.
 */
package com.zallavia.main.ui.homeagent.collectmanager.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.collectmanager.bean.CollectDeviceBean

class CollectManagerAdapter : BaseQuickAdapter<CollectDeviceBean, BaseViewHolder>(R.layout.item_collect_manager_list) {
    override fun convert(holder: BaseViewHolder, item: CollectDeviceBean) {
        // For online, useState and active, only the value 1 counts as on. Any other value, for
        // example online 0, gives the offline string and icon_q_lixian_s. useState and active
        // share one icon pair: icon_q_zhengchang_s for 1 and icon_q_yichang_s otherwise.
        holder
            .setText(R.id.tvName, if (TextUtils.isEmpty(item.sn)) "-" else item.sn)
            .setText(R.id.tvStationName, if (TextUtils.isEmpty(item.stationName))"-" else item.stationName)
            .setText(R.id.tvAgentName, if (TextUtils.isEmpty(item.companyName)) "-" else item.companyName)
            .setText(R.id.tvSoftVersion, if (TextUtils.isEmpty(item.softwareVersion)) "-" else item.softwareVersion)
            .setText(R.id.tvType, if (!TextUtils.isEmpty(item.collectorTypeName)) item.collectorTypeName else "-")
            .setText(R.id.tvOffline, if (item.online == 1) context.getString(R.string.筛选_在线) else context.getString(R.string.筛选_离线))
            .setImageResource(R.id.ivOffline, if (item.online == 1) R.drawable.icon_q_zaixian_s else R.drawable.icon_q_lixian_s)
            .setText(R.id.tvUsed,
                if (item.useState == 1) context.getString(R.string.采集器管理_启用) else context.getString(R.string.采集器管理_禁用)
            )
            .setImageResource(R.id.ivUsed, if (item.useState == 1) R.drawable.icon_q_zhengchang_s else R.drawable.icon_q_yichang_s)
            .setText(
                R.id.tvActive,
                if (item.active == 1) context.getString(R.string.采集器管理_激活) else context.getString(R.string.采集器管理_未激活)
            )
            .setImageResource(R.id.ivActive, if (item.active == 1) R.drawable.icon_q_zhengchang_s else R.drawable.icon_q_yichang_s)
    }
}
