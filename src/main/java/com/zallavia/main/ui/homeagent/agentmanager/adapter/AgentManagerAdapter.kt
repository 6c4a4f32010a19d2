/*
 * Binds each CompanyInfo into an agent list row. It loads the logo with rounded corners, or shows
 * a placeholder. It joins the country code and telephone into one phone string and turns the time
 * zone into a description plus offset. Any field left null or empty shows "-".
 */
package com.zallavia.main.ui.homeagent.agentmanager.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.util.TimeZoneUtil
import com.hjq.demo.R
import com.hjq.demo.http.glide.GlideApp
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo

class AgentManagerAdapter : BaseQuickAdapter<CompanyInfo, BaseViewHolder>(R.layout.item_agent_manager_list) {
    override fun convert(holder: BaseViewHolder, item: CompanyInfo) {
        val img = holder.getView<ImageView>(R.id.ivAgentName)
        // A null or empty logo skips Glide and sets the placeholder directly; a failed load also
        // ends on the same placeholder.
        if (!TextUtils.isEmpty(item.logo)) {
            GlideApp.with(context)
                .load(item.logo)
                .placeholder(R.drawable.img_syq_zhanweilan)
                .error(R.drawable.img_syq_zhanweilan)
                .transform(MultiTransformation(RoundedCorners(context.resources.getDimension(R.dimen.dp_8).toInt())))
                .into(img)
        } else {
            img.setImageResource(R.drawable.img_syq_zhanweilan)
        }
        // Example: countryCode "86" and telephone "12345" give "(+86)12345"; a telephone alone
        // gives just the number, and if both are missing the phone cell shows "-".
        var phone = ""

        item.countryCode?.let {
            if (!TextUtils.isEmpty(item.countryCode)) {
                phone = "(+$it)"
            }
        }
        item.companyTelephone?.let {
            if (!TextUtils.isEmpty(item.companyTelephone)) {
                phone += item.companyTelephone
            }
        }
        //处理时区
        var timeZone = TimeZoneUtil.getTimeZoneBeanByTimeZone(item.timeZone ?: "")?.run {
            "${desc}\n${offset}"
        } ?: item.timeZone ?: ""

        // When the time zone lookup finds a match, the cell shows its description and offset on
        // two lines; otherwise it shows the raw timeZone string, and a null or empty one becomes
        // "-".
        holder.setText(R.id.tvAgentName, if (item.companyName.isNullOrEmpty()) "-" else item.companyName)
            .setText(R.id.tvName, if (item.employeeName.isNullOrEmpty()) "-" else item.employeeName)
            .setText(R.id.tvEmail, if (item.companyEmail.isNullOrEmpty()) "-" else item.companyEmail)
            .setText(R.id.tvPhone, if (phone.isNullOrEmpty()) "-" else phone)
            .setText(R.id.tvTimeZone, if (timeZone.isNullOrEmpty()) "-" else timeZone)
    }
}
