/*
 * Binds each DeviceDetailItemBean to an item_device_detail row. It can force a fixed row height,
 * fills the title and subtitle text, and loads imgUrl with Glide into a circular image, using one
 * drawable for both the loading and failure states.
 */
package com.zallavia.main.ui.device

import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.hjq.demo.http.glide.GlideApp
import com.zallavia.main.ui.device.bean.DeviceDetailItemBean

/**
 * 设备详情信息adapter
 */
class DeviceItemAdapter(val itemHeight: Int = 0) :
    BaseQuickAdapter<DeviceDetailItemBean, BaseViewHolder>(R.layout.item_device_detail) {
    override fun convert(holder: BaseViewHolder, item: DeviceDetailItemBean) {

        // An itemHeight of 0, the default, keeps whatever height the row layout declares. Any
        // other value is applied in pixels to every row on each bind.
        if (itemHeight != 0) {
            val layoutParams = holder.itemView.layoutParams
            layoutParams.height = itemHeight
            holder.itemView.layoutParams = layoutParams
        }

        holder.setText(R.id.tv_item_device_detail_title, item.title)
        holder.setText(R.id.tv_item_device_detail_subtitle, item.subTitle)

        val iv = holder.getView<AppCompatImageView>(R.id.iv_item_device_detail)
        // CenterCrop runs before CircleCrop, so a non-square image first fills a square and is
        // then cut to a circle. The same selector drawable shows while loading and after a failed
        // load.
        GlideApp.with(context)
            .load(item.imgUrl)
            .placeholder(R.drawable.icon_alarm_selector)
            .error(R.drawable.icon_alarm_selector)
            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
            .into(iv)
    }

}
