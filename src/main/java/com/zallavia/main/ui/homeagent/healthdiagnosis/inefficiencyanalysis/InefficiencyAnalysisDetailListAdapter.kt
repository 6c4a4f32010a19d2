/*
 * Binds each DateAnalysisSituation of GetInefficiencyAnalysisResultBean to one
 * item_agent_inefficiency_analysis_date row. BaseQuickAdapter calls convert for each row it binds,
 * and the adapter holds no state beyond its data list.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.GetInefficiencyAnalysisResultBean

/**
 * One row a date of the analysis: average yield, average full-load hours and the count of abnormal devices
 */
class InefficiencyAnalysisDetailListAdapter :
    BaseQuickAdapter<GetInefficiencyAnalysisResultBean.DateAnalysisSituation, BaseViewHolder>(R.layout.item_agent_inefficiency_analysis_date) {

    override fun convert(holder: BaseViewHolder, item: GetInefficiencyAnalysisResultBean.DateAnalysisSituation) {
        // A missing date, yield or hours value shows "-". A null or empty abnormal count shows "0"
        // instead, so a row without a count reads as having no abnormal devices rather than an
        // unknown number.
        holder.setText(R.id.tvDate, item.date ?: "-")
            .setText(R.id.tvElectric, if (item.averageElectric.isNullOrEmpty()) "-" else item.averageElectric)
            .setText(R.id.tvFullLoadHour, if (item.averageFullLoadHour.isNullOrEmpty()) "-" else item.averageFullLoadHour)
            .setText(R.id.tv_deviation, if (item.abnormalCount.isNullOrEmpty()) "0" else item.abnormalCount)
    }
}
