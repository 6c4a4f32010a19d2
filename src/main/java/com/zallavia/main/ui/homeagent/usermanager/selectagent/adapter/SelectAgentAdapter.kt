/*
 * Binds each CompanyInfo to one row of the agent selection list. The logo is loaded with Glide and
 * given rounded corners, and a local placeholder is shown when the logo is missing or fails to
 * load. The phone text is built from the country code and the telephone number. The time zone is
 * first looked up through TimeZoneUtil. Name, contact and email show "-" when empty.
 */
package com.zallavia.main.ui.homeagent.usermanager.selectagent.adapter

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

class SelectAgentAdapter : BaseQuickAdapter<CompanyInfo, BaseViewHolder>(R.layout.item_select_agent_list) {

    override fun convert(holder: BaseViewHolder, item: CompanyInfo) {
        val ivAgentName = holder.getView<ImageView>(R.id.ivAgentName)
        /**头像*/
        if (!TextUtils.isEmpty(item.logo)) {
            // The same drawable serves as placeholder and error image. The corner radius is the
            // dp_8 dimension in pixels, truncated to an Int.
            GlideApp.with(context)
                .load(item.logo)
                .placeholder(R.drawable.img_syq_zhanweilan)
                .error(R.drawable.img_syq_zhanweilan)
                .transform(
                    MultiTransformation(
                        RoundedCorners(
                            (context.resources.getDimension(R.dimen.dp_8)).toInt()
                        )
                    )
                )
                .into(ivAgentName)
        } else {
            // Setting the placeholder explicitly means a recycled holder never keeps the previous
            // row's logo.
            ivAgentName.setImageResource(R.drawable.img_syq_zhanweilan)
        }
        // For example, countryCode "86" and telephone "5551234" give "(+86)5551234". Unlike the
        // other fields, the text stays empty rather than "-" when both are missing.
        val phone = StringBuilder()
        if (!TextUtils.isEmpty(item.countryCode)) {
            phone.append("(+${item.countryCode})")
        }
        if (!TextUtils.isEmpty(item.companyTelephone)) {
            phone.append(item.companyTelephone)
        }
        // A null timeZone is looked up as an empty string.
        val timeZoneBean: TimeZoneUtil.TimeZoneBean? =
            TimeZoneUtil.getTimeZoneBeanByTimeZone(item.timeZone ?: "")
        // A match shows its description and offset on two lines. Otherwise the raw zone string is
        // shown, or "-" if it is empty.
        val timeZone =
            if (timeZoneBean != null) {
                "${timeZoneBean.desc}\n${timeZoneBean.offset}"
            } else {
                // The emptiness check rules out null, so the !! here only runs on a non-null
                // value.
                if (TextUtils.isEmpty(item.timeZone)) "-" else item.timeZone!!
            }
        holder
            .setText(
                R.id.tvAgentName,
                if (TextUtils.isEmpty(item.companyName)) "-" else item.companyName
            )
            .setText(
                R.id.tvName,
                if (TextUtils.isEmpty(item.employeeName)) "-" else item.employeeName
            )
            .setText(
                R.id.tvEmail,
                if (!TextUtils.isEmpty(item.companyEmail)) {
                    item.companyEmail
                } else {
                    "-"
                }
            )
            .setText(R.id.tvPhone, phone.toString())
            .setText(R.id.tvTimeZone, timeZone)
    }

}
