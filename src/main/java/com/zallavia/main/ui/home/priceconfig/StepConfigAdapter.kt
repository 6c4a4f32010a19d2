/*
 * Binds step-price tier rows. Each row shows its price as a "+"-prefixed markup with four
 * decimals, plus either a start ~ end range or, when the item is flagged isHigher, just the start
 * with a localized suffix. Row colors follow the same palette-by-position rule as the period list,
 * kept once assigned.
 */
package com.zallavia.main.ui.home.priceconfig

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingSetConfigBean
import com.zallavia.main.ui.home.priceconfig.view.ElectricOverView
import com.zallavia.main.util.DecimalFormatUtil

class StepConfigAdapter : BaseQuickAdapter<PriceSettingSetConfigBean.PriceSettingData, BaseViewHolder>(R.layout.item_electricity_period_config) {

    override fun convert(holder: BaseViewHolder, item: PriceSettingSetConfigBean.PriceSettingData) {
        // The palette index is the position modulo the palette size, written back to the item so
        // the color survives rebinding.
        if (item.color == 0) {//确保颜色不变
            item.color = ElectricOverView.electricOverView_colorList[holder.adapterPosition % ElectricOverView.electricOverView_colorList.size]
        }
        holder.setText(R.id.tv_elec_period_value, "+"+ DecimalFormatUtil.format("0.0000",NumberUtil.parseDouble(item.price)))
            .setTextColor(R.id.tv_elec_period_value,context.resources.getColor(item.color))
        // An isHigher tier has no upper bound, so innerEnd is not shown.
        if (item.isHigher){
            holder.setText(R.id.tv_elec_period_time,item.innerStart +" " +  context.resources.getString(R.string.电价配置_以上))
        }else{
            holder.setText(R.id.tv_elec_period_time,item.innerStart+" ~ "+ item.innerEnd)
        }
    }

    /**
     * Returns the last tier in the list, or null when the list is empty.
     */
    fun getLastData(): PriceSettingSetConfigBean.PriceSettingData? {
        if(data.size>0){
            return data[data.size-1]
        }
        return null
    }
}
