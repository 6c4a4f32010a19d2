/*
 * Binds each UserBean into a list row, writing "-" for any empty text field. The more icon is
 * hidden when showMenu is false, and the operate panel is shown or hidden from item.isMore.
 * Clicking the icon flips isMore on the bean itself, so a recycled row rebinds with the same
 * expanded state. The avatar loads through GlideApp and falls back to a placeholder drawable on
 * error.
 */
package com.zallavia.main.ui.homeagent.usermanager.adapter

import android.text.TextUtils
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.hjq.demo.http.glide.GlideApp
import com.zallavia.main.ui.homeagent.usermanager.bean.UserBean

class UserManagerAdapter : BaseQuickAdapter<UserBean, BaseViewHolder>(R.layout.item_user_manager_list) {

    /**
     * Read only inside convert, so changing it affects rows bound after the change, not rows
     * already on screen.
     */
    var showMenu: Boolean = true
    override fun convert(holder: BaseViewHolder, item: UserBean) {
        holder.setText(R.id.tvAgentName, if (TextUtils.isEmpty(item.companyName)) "-" else item.companyName)
            .setText(R.id.tvName, if (TextUtils.isEmpty(item.customerName)) "-" else item.customerName)
            .setText(R.id.tvEmail, if (TextUtils.isEmpty(item.email)) "-" else item.email)
            .setText(R.id.tvPhone, if (TextUtils.isEmpty(item.mobile)) "-" else item.mobile)
            .setGone(R.id.iv_user_more, !showMenu)
            .setGone(R.id.llOperate, !item.isMore)
        holder.getView<ImageView>(R.id.iv_user_more)
            .setOnClickListener {   //菜单展开or收起
                // The flag is stored on the bean, not only on the view, because convert reads it
                // on every rebind.
                item.isMore = !item.isMore
                holder.setGone(R.id.llOperate,!item.isMore)
        }
        GlideApp.with(context)
            .load(item.headerImgUrl)
            .error(R.drawable.img_syq_zhanweilan)
            .into(holder.getView<AppCompatImageView>(R.id.ivAgentName))

    }

}
