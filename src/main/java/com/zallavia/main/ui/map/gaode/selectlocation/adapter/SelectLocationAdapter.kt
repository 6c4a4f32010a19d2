/*
 * Binds each AMap POI result to a row with its title and one address line. The address is hidden
 * when no address text exists, and the divider is hidden under the last row.
 */
package com.zallavia.main.ui.map.gaode.selectlocation.adapter

import android.text.TextUtils
import com.amap.api.services.core.PoiItemV2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.map.gaodemap.R

class SelectLocationAdapter : BaseQuickAdapter<PoiItemV2, BaseViewHolder>(R.layout.item_select_location_gaode) {


    override fun convert(holder: BaseViewHolder, item: PoiItemV2) {
        // The item is last when its position plus one equals the item count, e.g. position 19 of
        // 20.
        val isLast = itemCount == getItemPosition(item) + 1
        var per = ""
        // Checks run from broadest to most specific, so a later non-empty field overwrites an
        // earlier one. Province "A", city "B" and an empty district and snippet give "B". A
        // non-empty snippet always wins.
        if (!TextUtils.isEmpty(item.provinceName)) {
            per = item.provinceName
        }
        if (!TextUtils.isEmpty(item.cityName)) {
            per = item.cityName
        }
        if (!TextUtils.isEmpty(item.adName)) {
            per = item.adName
        }
        if (!TextUtils.isEmpty(item.snippet)) {
            per = item.snippet
        }
        holder.setText(R.id.tvTitle, item.title)
            .setText(R.id.tvAddress, per)
            .setGone(R.id.tvAddress, TextUtils.isEmpty(per))
            .setGone(R.id.vLine, isLast)
    }

}
