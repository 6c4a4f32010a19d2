/*
 * Renders station cards for a BaseQuickAdapter list. convert runs for each StationData bound to an
 * item_home_station view. It fills the view with a Glide-loaded rounded image, the station name,
 * dayElec with its unit, and a status indicator whose fill and shadow colors are picked from
 * stationStatus.
 */
package com.zallavia.main.ui.home.main

import android.annotation.SuppressLint

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.hjq.demo.http.glide.GlideApp
import com.hjq.shape.layout.ShapeFrameLayout
import com.zallavia.main.ui.home.main.bean.HomeInfoBean

class HomeStationAdapter :
    BaseQuickAdapter<HomeInfoBean.StationInfo.StationData, BaseViewHolder>(R.layout.item_home_station) {
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun convert(holder: BaseViewHolder, item: HomeInfoBean.StationInfo.StationData) {
        // The corner radius is R.dimen.dp_8 read in pixels and truncated to an Int by toInt. If
        // the URL fails to load, img_syq_zhanweilan is shown instead.
        GlideApp.with(context).load(item.imgUrl)
            .transform(MultiTransformation(RoundedCorners(context.resources.getDimension(R.dimen.dp_8).toInt())))
            .error(R.drawable.img_syq_zhanweilan)
            .into(holder.getView<AppCompatImageView>(R.id.iv_player_view_lock))
        // The note label gets the same fixed string on every bind, whatever the item.
        holder.getView<AppCompatTextView>(R.id.tv_home_item_station_product_note).text = context.getString(R.string.首页_今日发电)
        holder.setText(R.id.tv_home_item_station_name, item.stationName)
        // Value and unit are joined by one space, e.g. dayElec "12.5" and dayElecUnit "kWh" show
        // "12.5 kWh". A null part appears as the text null.
        holder.setText(R.id.tv_home_item_station_product, item.dayElec + " " + item.dayElecUnit)
        val statusView = holder.getView<ShapeFrameLayout>(R.id.v_statue)
        // status indicator color per station status code
        when (item.stationStatus) {
            1 -> {
                statusView.shapeDrawableBuilder.setSolidColor(context.resources.getColor(R.color.kh_primary_color_blue_40a4d6)).intoBackground()
                statusView.shapeDrawableBuilder.setShadowColor(context.resources.getColor(R.color.kh_primary_color_blue_40a4d6)).intoBackground()
            }
            2 -> {
                statusView.shapeDrawableBuilder.setSolidColor(context.resources.getColor(R.color.kh_sub_color_green_38dab8)).intoBackground()
                statusView.shapeDrawableBuilder.setShadowColor(context.resources.getColor(R.color.kh_sub_color_green_38dab8)).intoBackground()
            }
            3 -> {
                statusView.shapeDrawableBuilder.setSolidColor(context.resources.getColor(R.color.kh_sub_color_red_f46262)).intoBackground()
                statusView.shapeDrawableBuilder.setShadowColor(context.resources.getColor(R.color.kh_sub_color_red_f46262)).intoBackground()
            }
            4 -> {
                statusView.shapeDrawableBuilder.setSolidColor(context.resources.getColor(R.color.kh_neutral_color_black_909cbe)).intoBackground()
                statusView.shapeDrawableBuilder.setShadowColor(context.resources.getColor(R.color.kh_neutral_color_black_909cbe)).intoBackground()
            }
        }
    }


}
