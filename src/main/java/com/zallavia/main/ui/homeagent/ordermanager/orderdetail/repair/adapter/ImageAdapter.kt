package com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/** Attachment pictures of a work order, by url. */
class ImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_agent_order_image) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_agent_order_image))
    }
}
