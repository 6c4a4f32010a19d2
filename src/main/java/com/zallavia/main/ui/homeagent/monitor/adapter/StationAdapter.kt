/*
 * Binds StationInfo rows into item_station_minitor. Each row gets a Glide-loaded image cropped
 * with rounded corners, plus a power figure and a daily-energy figure, each read from a JSON
 * string with "val" and "unit" keys. A status dot takes its fill and shadow color from
 * stationStatus. Label texts are reset from string resources on each bind. Every view is written
 * from the item on each bind except the status dot, which changes only for status 1 to 4.
 */
package com.zallavia.main.ui.homeagent.monitor.adapter

import android.text.TextUtils
import androidx.appcompat.widget.AppCompatImageView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.hjq.demo.http.glide.GlideApp
import com.hjq.shape.layout.ShapeFrameLayout
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo

class StationAdapter : BaseQuickAdapter<StationInfo, BaseViewHolder>(R.layout.item_station_minitor) {
    override fun convert(holder: BaseViewHolder, item: StationInfo) {
        holder.setText(R.id.tv_item_station_name, item.stationName)
        val ivStation = holder.getView<AppCompatImageView>(R.id.iv_station_icon)
        // With an image URL, Glide loads it and falls back to img_syq_zhanweilan on error. Without
        // one, that same drawable goes through the same transform, so both cases get the same crop
        // and corner radius. Calling into on every bind replaces any earlier request on this
        // recycled view.
        if (!TextUtils.isEmpty(item.imgUrl)) {
            GlideApp.with(context)
                .load(item.imgUrl)
                .transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(context.resources.getDimension(R.dimen.dp_8).toInt())
                    )
                )
                .error(R.drawable.img_syq_zhanweilan)
            .into(ivStation)
        } else {
            GlideApp.with(context)
                .load(R.drawable.img_syq_zhanweilan)
                .transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(context.resources.getDimension(R.dimen.dp_8).toInt())
                    )
                )
                .error(R.drawable.img_syq_zhanweilan)
            .into(ivStation)
        }
        val dayElegUnit: String
        val dayElegValue: String
        // dayElec holds a JSON object; for {"val":" 12.5 ","unit":"kWh"} the value and unit become
        // "12.5" and "kWh". A missing key gives an empty string, and text that is not a JSON
        // object makes parseObject throw, which is not caught here.
        if (!TextUtils.isEmpty(item.dayElec)) {
            val jsonObjectVolume = JSON.parseObject(item.dayElec)
            dayElegUnit = jsonObjectVolume.getString("unit")?.trim()?:""
            dayElegValue = jsonObjectVolume.getString("val")?.trim()?:""
        } else {
            dayElegUnit = ""
            dayElegValue = ""
        }
        val powerUnit: String
        val powerValue: String
        if (!TextUtils.isEmpty(item.generatedPower)) {
            val jsonStringProduct = JSON.parseObject(item.generatedPower)
            powerUnit = jsonStringProduct.getString("unit")?.trim()?:""
            powerValue = jsonStringProduct.getString("val")?.trim()?:""
        } else {
            powerValue = ""
            powerUnit = ""
        }
        holder.setText(R.id.tv_item_station_product_note,context.resources.getString(R.string.电站_发电功率))
        holder.setText(R.id.tv_item_station_product, "$powerValue $powerUnit")
        holder.setText(R.id.tv_item_station_volume_note,context.resources.getString(R.string.电站_今日发电量))
        // With the example above this shows "12.5 kWh"; when dayElec is empty it shows a single
        // space.
        holder.setText(R.id.tv_item_station_volume, "$dayElegValue $dayElegUnit")
        val vStatue = holder.getView<ShapeFrameLayout>(R.id.v_station_statue)
        // Solid and shadow get the same color, and each intoBackground call rebuilds the
        // background. Any status outside 1 to 4 leaves the dot with whatever colors its builder
        // already had.
        when (item.stationStatus) {
            1 -> {
                vStatue.shapeDrawableBuilder.setSolidColor(context.resources.getColor(R.color.kh_primary_color_blue_1478b0)).intoBackground()
                vStatue.shapeDrawableBuilder.setShadowColor(context.resources.getColor(R.color.kh_primary_color_blue_1478b0)).intoBackground()
            }
            2 -> {
                vStatue.shapeDrawableBuilder.setSolidColor(context.resources.getColor(R.color.kh_sub_color_green_38dab8)).intoBackground()
                vStatue.shapeDrawableBuilder.setShadowColor(context.resources.getColor(R.color.kh_sub_color_green_38dab8)).intoBackground()
            }
            3 -> {
                vStatue.shapeDrawableBuilder.setSolidColor(context.resources.getColor(R.color.kh_sub_color_red_f46262)).intoBackground()
                vStatue.shapeDrawableBuilder.setShadowColor(context.resources.getColor(R.color.kh_sub_color_red_f46262)).intoBackground()
            }
            4 -> {
                vStatue.shapeDrawableBuilder.setSolidColor(context.resources.getColor(R.color.kh_neutral_color_black_8898ac)).intoBackground()
                vStatue.shapeDrawableBuilder.setShadowColor(context.resources.getColor(R.color.kh_neutral_color_black_8898ac)).intoBackground()
            }
        }
    }
}
