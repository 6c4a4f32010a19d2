package com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * Attachment pictures of a work order, by url or file path. An empty entry is the "add image"
 * tile; the delete mark shows on the pictures only once setHideDelete(false) is called.
 */
class ImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_agent_order_image) {
    private var hideDelete = true

    fun setHideDelete(hide: Boolean) {
        hideDelete = hide
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val image = holder.getView<ImageView>(R.id.iv_agent_order_image)
        if (item.isEmpty()) {
            image.setImageResource(R.drawable.img_bdq_tupian3)
        } else {
            Glide.with(context).load(item).into(image)
        }
        holder.setGone(R.id.ivDelete, hideDelete || item.isEmpty())
    }
}
