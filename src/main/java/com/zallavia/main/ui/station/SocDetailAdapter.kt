/*
 * Binds each SOC entry to an item_soc row, showing model, serial and SOC text, and drives the
 * row's circular progress bar from the same SOC value; a missing model shows as a dash.
 */
package com.zallavia.main.ui.station

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.mikhaellopez.circularprogressbar.CircularProgressBar

class SocDetailAdapter : BaseQuickAdapter<StationOverviewBean.PlantRealTimeDataBean.SocBean, BaseViewHolder>(R.layout.item_soc) {

    override fun convert(holder: BaseViewHolder, item: StationOverviewBean.PlantRealTimeDataBean.SocBean) {
        holder.setText(R.id.tv_soc_name, item.deviceModel ?: "-")
            .setText(R.id.tv_sn, item.sn ?: "")
            .setText(R.id.tv_soc, item.soc ?: "")
        val circularProgressBar = holder.getView<CircularProgressBar>(R.id.pb_soc)
        // The text view shows the raw SOC string, while the bar gets that string parsed to a
        // float.
        circularProgressBar.progress = NumberUtil.parseFloat(item.soc)
    }
}
