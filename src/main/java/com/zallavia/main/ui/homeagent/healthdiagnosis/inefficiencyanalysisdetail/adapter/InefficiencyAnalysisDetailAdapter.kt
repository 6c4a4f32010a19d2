/*
 * Binds each Deviation to an item_agent_inefficiency_analysis_detail row with the title beside the
 * rate; deviceName, deviceSn and deviationSign are not shown.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisdetail.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.Deviation

/**
 * The day and history deviation rates, each under the title the screen gave it
 */
class InefficiencyAnalysisDetailAdapter :
    BaseQuickAdapter<Deviation, BaseViewHolder>(R.layout.item_agent_inefficiency_analysis_detail) {

    override fun convert(holder: BaseViewHolder, item: Deviation) {
        // The percent sign is added here, so deviation holds the bare number: "3.5" shows as
        // "3.5%", while a null or empty value shows "-" with no sign.
        holder.setText(R.id.tvTitle, item.titleDescription ?: "")
            .setText(R.id.tvDeviation, if (item.deviation.isNullOrEmpty()) "-" else "${item.deviation}%")
    }
}
