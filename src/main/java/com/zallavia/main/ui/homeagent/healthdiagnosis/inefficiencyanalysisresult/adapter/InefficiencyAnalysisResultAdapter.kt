/*
 * Binds each AppStationOutput to an item_agent_inefficiency_analysis_result row and registers the
 * equivalent-hour icon as a clickable child, so the owning screen gets those taps through the
 * adapter's child click listener.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.AppStationOutput

/**
 * The analysed devices of the station: name, date, full-load hours and deviation. Empty values show "-".
 */
class InefficiencyAnalysisResultAdapter :
    BaseQuickAdapter<AppStationOutput, BaseViewHolder>(R.layout.item_agent_inefficiency_analysis_result) {

    init {
        // Without this registration, a child click listener set on the adapter is not called for
        // taps on this icon.
        addChildClickViewIds(R.id.iv_equivalent_hour)
    }

    override fun convert(holder: BaseViewHolder, item: AppStationOutput) {
        // The name falls back from deviceName to deviceSn, then to stationName, then to "-": a
        // station row with no device fields shows the station's name.
        val name = if (item.deviceName.isNullOrEmpty()) item.deviceSn else item.deviceName
        holder.setText(R.id.tvName, if (name.isNullOrEmpty()) item.stationName ?: "-" else name)
            .setText(R.id.tvDate, item.date ?: "-")
            .setText(R.id.tvCurrentGeneration, if (item.dayFullHour.isNullOrEmpty()) "-" else item.dayFullHour)
            .setText(R.id.tvEquivalentHour, if (item.allAvgFullHour.isNullOrEmpty()) "-" else item.allAvgFullHour)
            .setText(R.id.tvDeviation, if (item.dayDeviation.isNullOrEmpty()) "-" else "${item.dayDeviation}%")
    }
}
