package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisdevicedetail.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.bean.DispersionAnalysisResult

/**
 * One row per PV string at the picked time: its name, its current and its deviation from the
 * average current, both in A.
 */
class PvDetailAdapter :
    BaseQuickAdapter<DispersionAnalysisResult.DeviceAnalysisSituation.InnerDetail, BaseViewHolder>(R.layout.item_agent_dispersion_pv_detail) {

    override fun convert(holder: BaseViewHolder, item: DispersionAnalysisResult.DeviceAnalysisSituation.InnerDetail) {
        holder.setText(R.id.tvPvName, item.pvName ?: "")
            .setText(R.id.tvPvCurrent, item.current?.toString() ?: "-")
            .setText(R.id.tvPvDeviation, item.deviation?.toString() ?: "-")
    }
}
