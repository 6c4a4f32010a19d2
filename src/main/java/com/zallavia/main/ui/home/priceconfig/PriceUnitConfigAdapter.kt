/*
 * Binds each price period row in item_electricity_period_config. The row shows the period's start
 * and end times, and its price to four decimals in the period's own color. Once a color is set on
 * an item, it stays with that item.
 */
package com.zallavia.main.ui.home.priceconfig

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingSetConfigBean
import com.zallavia.main.ui.home.priceconfig.view.ElectricOverView
import com.zallavia.main.util.DecimalFormatUtil

class PriceUnitConfigAdapter : BaseQuickAdapter<PriceSettingSetConfigBean.PriceSettingData, BaseViewHolder>(R.layout.item_electricity_period_config) {

    override fun convert(holder: BaseViewHolder, item: PriceSettingSetConfigBean.PriceSettingData) {
        // A color of 0 means none has been picked yet. The color is taken from the palette by
        // adapter position modulo palette size; for example, position 7 with 5 colors gives index
        // 2. It is stored on the item, so moving the row later does not change its color.
        if (item.color == 0) {//确保颜色不变
            item.color = ElectricOverView.electricOverView_colorList[holder.adapterPosition % ElectricOverView.electricOverView_colorList.size]
        }
        // The start and end times must be HHmm strings of at least two characters, so "0830"
        // becomes "08:30". A shorter string makes substring throw.
        holder.setText(R.id.tv_elec_period_time,item.innerStart.substring(0,2)+":"+item.innerStart.substring(2)+" ~ "+ item.innerEnd.substring(0,2)+":"+ item.innerEnd.substring(2))
            .setText(R.id.tv_elec_period_value, DecimalFormatUtil.format("0.0000",NumberUtil.parseDouble(item.price)))
            .setTextColor(R.id.tv_elec_period_value,context.resources.getColor(item.color))
    }
}
