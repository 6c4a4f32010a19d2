/*
 * Binds each ListPlant to an item_simple_station row: a status dot whose fill and shadow colour
 * follow stationStatus, the station name, and a cover image drawn through a corner-rounding
 * transform. BaseQuickAdapter calls convert for every row it shows, so each call sets the dot, the
 * text and the image on a holder that may already hold another station's values.
 */
package com.zallavia.simple.station

import androidx.appcompat.widget.AppCompatImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.hjq.demo.http.glide.GlideApp
import com.hjq.shape.view.ShapeView
import com.zallavia.base.widget.CornerTransform
import com.zallavia.main.ui.home.main.bean.ListPlant

class SimpleStationAdapter : BaseQuickAdapter<ListPlant, BaseViewHolder>(R.layout.item_simple_station) {

    override fun convert(holder: BaseViewHolder, item: ListPlant) {
        val stationStatus = holder.getView<ShapeView>(R.id.sv_station_statue)
        val stationBg = holder.getView<AppCompatImageView>(R.id.iv_station_bg)

        // Statuses 1 to 4 pick the blue, green, red and neutral colour resources, and shadow and
        // fill always get the same one. Any other value sets neither, so the builder keeps the
        // colours it already holds.
        when (item.stationStatus) {
            1 -> {
                stationStatus.shapeDrawableBuilder.setShadowColor(context.resources.getColor(R.color.kh_primary_color_blue_40a4d6))
                stationStatus.shapeDrawableBuilder.setSolidColor(context.resources.getColor(R.color.kh_primary_color_blue_40a4d6))

            }
            2 -> {
                stationStatus.shapeDrawableBuilder.setShadowColor(context.resources.getColor(R.color.kh_sub_color_green_38dab8))
                stationStatus.shapeDrawableBuilder.setSolidColor(context.resources.getColor(R.color.kh_sub_color_green_38dab8))

            }
            3 -> {
                stationStatus.shapeDrawableBuilder.setShadowColor(context.resources.getColor(R.color.kh_sub_color_red_f46262))
                stationStatus.shapeDrawableBuilder.setSolidColor(context.resources.getColor(R.color.kh_sub_color_red_f46262))

            }
            4 -> {
                stationStatus.shapeDrawableBuilder.setShadowColor(context.resources.getColor(R.color.kh_neutral_color_black_909cbe))
                stationStatus.shapeDrawableBuilder.setSolidColor(context.resources.getColor(R.color.kh_neutral_color_black_909cbe))

            }
        }

        // The builder setters only record the colours. intoBackground applies them to the view, so
        // it has to run after the when block.
        stationStatus.shapeDrawableBuilder.intoBackground()
        holder.setText(R.id.tv_station_name, item.stationName)

        // The radius is the 8dp dimension converted to pixels. Only the first two of the four
        // corner flags are enabled.
        val cornerTransform = CornerTransform(context, context.resources.getDimension(R.dimen.dp_8))
        cornerTransform.setNeedCorner(true, true, false, false)
        // With a URL, the placeholder shows while loading and on failure. Without one, the
        // placeholder drawable itself is loaded through the same corner transform, so both cases
        // get the same shape.
        if (item.imgUrl != null) {
            GlideApp.with(context).load(item.imgUrl)
                .placeholder(R.drawable.img_ghq_zhanweitu_round)
                .error(R.drawable.img_ghq_zhanweitu_round)
                .transform(cornerTransform)
                .into(stationBg)
        } else {
            GlideApp.with(context)
                .asBitmap()
                .load(R.drawable.img_ghq_zhanweitu_round)
                .transform(cornerTransform)
                .into(stationBg)
        }
    }


}
