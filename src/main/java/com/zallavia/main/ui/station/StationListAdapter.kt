/*
 * Binds each station row in a list. It fills the name and type, plus capacity, storage capacity
 * and today's output, each with a label and an optional unit. Capacity blocks are hidden when
 * their value is null. A status dot is colored from the station status, and the station image is
 * loaded with rounded corners.
 */
package com.zallavia.main.ui.station

import android.text.TextUtils

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.hjq.demo.http.glide.GlideApp
import com.hjq.shape.layout.ShapeFrameLayout
import com.zallavia.main.ui.home.main.bean.ListPlant

class StationListAdapter :
        BaseQuickAdapter<ListPlant, BaseViewHolder>(R.layout.item_station_list) {

    override fun convert(holder: BaseViewHolder, item: ListPlant) {
        holder.setText(R.id.tv_item_station_name, item.stationName)
        holder.setText(R.id.tv_item_station_type, item.plantTypeDesc)

        // A null or empty unit yields "". Otherwise a leading space is added, so value 100 with
        // unit u shows "100 u".
        val volumeUnit = if (item.capacityUnit == null || TextUtils.isEmpty(item.capacityUnit)) {
            ""
        } else {
            " " + item.capacityUnit
        }
        holder.setText(R.id.tv_item_station_volume_note, context.resources.getString(R.string.光伏装机容量_简写))
        // A null capacity shows "-", but its whole block is also hidden further down.
        holder.setText(
                R.id.tv_item_station_volume,
                if (item.capacity != null) item.capacity.toString() + volumeUnit else "-"
        )

        val esVolumeUnit =
                if (item.esCapacityUnit == null || TextUtils.isEmpty(item.esCapacityUnit)) {
                    ""
                } else {
                    " " + item.esCapacityUnit
                }

        holder.setText(R.id.tv_item_station_es_volume_note, context.resources.getString(R.string.储能装机容量_简写))
        holder.setText(
                R.id.tv_item_station_es_volume,
                if (item.esCapacity != null) item.esCapacity.toString() + esVolumeUnit else "-"
        )

        // Today's output also falls back to "-", and its block is never hidden here.
        val todayYieldUnit = if (item.dayElecUnit == null || TextUtils.isEmpty(item.dayElecUnit)) {
            ""
        } else {
            " " + item.dayElecUnit
        }
        holder.setText(R.id.tv_item_station_product_note, context.resources.getString(R.string.电站列表_今日发电))
        holder.setText(
                R.id.tv_item_station_product,
                if (item.dayElec != null) item.dayElec.toString() + todayYieldUnit else "-"
        )

        val stationIcon = holder.getView<AppCompatImageView>(R.id.iv_station_icon)
        // Hiding is tied only to null values, so a zero capacity still shows.
        holder.setGone(R.id.cl_item_pv_capacity, item.capacity == null)
        holder.setGone(R.id.cl_item_es_capacity, item.esCapacity == null)
        val stationStatue = holder.getView<ShapeFrameLayout>(R.id.v_station_statue)
        // Statuses 1 to 4 each set matching solid and shadow colors. Any other value gets no color
        // call from this method.
        when (item.stationStatus) {
            1 -> {
                // Solid and shadow are applied by two separate builder calls, each followed by
                // intoBackground.
                stationStatue.shapeDrawableBuilder
                        .setSolidColor(context.resources.getColor(R.color.kh_primary_color_blue_40a4d6))
                        .intoBackground()
                stationStatue.shapeDrawableBuilder
                        .setShadowColor(context.resources.getColor(R.color.kh_primary_color_blue_40a4d6))
                        .intoBackground()
            }
            2 -> {
                stationStatue.shapeDrawableBuilder
                        .setSolidColor(context.resources.getColor(R.color.kh_sub_color_green_38dab8))
                        .intoBackground()
                stationStatue.shapeDrawableBuilder
                        .setShadowColor(context.resources.getColor(R.color.kh_sub_color_green_38dab8))
                        .intoBackground()
            }
            3 -> {
                stationStatue.shapeDrawableBuilder
                        .setSolidColor(context.resources.getColor(R.color.kh_sub_color_red_f46262))
                        .intoBackground()
                stationStatue.shapeDrawableBuilder
                        .setShadowColor(context.resources.getColor(R.color.kh_sub_color_red_f46262))
                        .intoBackground()
            }
            4 -> {
                stationStatue.shapeDrawableBuilder
                        .setSolidColor(context.resources.getColor(R.color.kh_neutral_color_black_8898ac))
                        .intoBackground()
                stationStatue.shapeDrawableBuilder
                        .setShadowColor(context.resources.getColor(R.color.kh_neutral_color_black_8898ac))
                        .intoBackground()
            }
        }

        // Corner radius comes from the dp_8 dimension. The placeholder drawable is shown only when
        // loading fails.
        GlideApp.with(context)
                .load(item.imgUrl)
                .transform(MultiTransformation(RoundedCorners(context.resources.getDimension(R.dimen.dp_8).toInt())))
                .error(R.drawable.img_syq_zhanweilan)
                .into(stationIcon)
    }

}
