/*
 * Binds each EmployBean to a row of item_user_manager_list. It loads the avatar with Glide and
 * fills name, email, phone and position, showing "-" for empty values. The row's more icon opens
 * and closes an operations panel, and the item's isMore flag remembers whether that panel is open.
 */
package com.zallavia.main.ui.homeagent.organizationmanager.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.organizationmanager.bean.EmployBean

class OrganizationManagerAdapter :
    BaseQuickAdapter<EmployBean, BaseViewHolder>(R.layout.item_user_manager_list) {
    override fun convert(holder: BaseViewHolder, item: EmployBean) {
        val ivAgentName = holder.getView<ImageView>(R.id.ivAgentName)
        // Both branches set the image, so a recycled row never keeps the previous item's avatar. A
        // failed load also falls back to the placeholder.
        if (!TextUtils.isEmpty(item.headPortraitUrl)) {
            Glide.with(context)
                .asBitmap()
                .load(item.headPortraitUrl)
                .error(R.drawable.img_syq_zhanweilan)
                .into(ivAgentName)
        } else {
            ivAgentName.setImageResource(R.drawable.img_syq_zhanweilan)
        }
        // Panel visibility is restored from isMore on every bind. The click flips the flag and
        // updates only this holder, without notifying the adapter.
        holder.setGone(R.id.llOperate, !item.isMore)
        holder.getView<ImageView>(R.id.iv_user_more).setOnClickListener {
            item.isMore = !item.isMore
            holder.setGone(R.id.llOperate, !item.isMore)
        }
        holder.setText(R.id.tvName, if (TextUtils.isEmpty(item.employeeName)) "-" else item.employeeName)
            .setText(R.id.tvEmail, if (TextUtils.isEmpty(item.email)) "-" else item.email)
            .setText(R.id.tvPhone, if (TextUtils.isEmpty(item.telephone)) "-" else item.telephone)
            .setText(R.id.tvAgentName, if (!TextUtils.isEmpty(item.positionName)) item.positionName else "-")
            .setText(R.id.tvAgentNameTitle, context.getString(R.string.组织管理_分组))
    }
}
