/*
 * Binds each StationInfo to one row of the station list. It picks the status badge colour from
 * stationStatus and fills the text fields, showing placeholders for empty values. Capacity rows
 * with no value are hidden, and the station image is loaded with Glide, centre-cropped and given
 * rounded corners.
 */
package com.zallavia.main.ui.homeagent.stationmanager.adapter

import android.text.TextUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.flyco.roundview.RoundTextView
import com.hjq.demo.R
import com.hjq.demo.http.glide.GlideApp
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo

class StationManagerAdapter : BaseQuickAdapter<StationInfo, BaseViewHolder>(R.layout.item_station_manager_list) {

    override fun convert(holder: BaseViewHolder, item: StationInfo) {
        // Status codes 1 to 3 each get their own colour; 4 and any other value, including unknown
        // codes, share the neutral colour.
        val colorId = when (item.stationStatus) {
            1 -> R.color.kh_primary_color_blue_40a4d6
            2 -> R.color.kh_sub_color_green_38dab8
            3 -> R.color.kh_sub_color_red_f46262
            4 -> R.color.kh_neutral_color_black_909cbe
            else -> R.color.kh_neutral_color_black_909cbe
        }
        val roundTextView: RoundTextView = holder.getView(R.id.tvStatus)
        // The badge colour is applied through the RoundTextView delegate, resolved from the
        // resource id against the adapter's context.
        roundTextView.delegate.backgroundColor = ContextCompat.getColor(context, colorId)
        // Null or empty name, status, type and grid type become "", while a missing customer name
        // shows "-".
        holder.setText(R.id.tvName, if (TextUtils.isEmpty(item.stationName)) "" else item.stationName)
            .setText(R.id.tvStatus, if (TextUtils.isEmpty(item.stationStatusDesc)) "" else item.stationStatusDesc)
            .setText(R.id.tvType, if (TextUtils.isEmpty(item.stationTypeDesc)) "" else item.stationTypeDesc)
            .setText(R.id.tvGridType, if (!TextUtils.isEmpty(item.gridTypeDesc)) item.gridTypeDesc else "")
            .setText(
                R.id.tvCustomerName,
                if (!TextUtils.isEmpty(item.customerName) && item.customerName != null) item.customerName else "-"
            )
            .setText(R.id.tvCapacity, (item.capacity ?: "-") + (item.capacityUnit ?: " "))
            .setText(R.id.tvEsCapacity, (item.esCapacity ?: "-") + (item.esCapacityUnit ?: " "))
            .setGone(R.id.llCapacity, item.capacity == null)
            .setGone(R.id.llEsCapacity, item.esCapacity == null)

        val ivName = holder.getView<AppCompatImageView>(R.id.ivName)
        // Any failed load, including a bad url, shows the placeholder drawable. The corner radius
        // is dp_8 converted to pixels and applied after the centre crop.
        GlideApp.with(context)
            .load(item.imgUrl)
            .transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(context.resources.getDimension(R.dimen.dp_8).toInt())
                )
            )
            .error(R.drawable.img_syq_zhanweilan)
            .into(ivName)
    }
}
