/*
 * Binds each analysed device to one row of item_agent_dispersion_device; clicks are wired up by
 * the screen.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisdetail.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.bean.DispersionAnalysisResult

/**
 * The analysed devices of a station: name (or SN) and dispersion rate, a fraction shown in percent
 * (0.0312 as "3.12%").
 */
class DispersionRateAnalysisDetailAdapter :
    BaseQuickAdapter<DispersionAnalysisResult.DeviceAnalysisSituation, BaseViewHolder>(R.layout.item_agent_dispersion_device) {

    override fun convert(holder: BaseViewHolder, item: DispersionAnalysisResult.DeviceAnalysisSituation) {
        // The name falls back to the SN, then to empty text, and a null rate shows "-". Otherwise
        // the rate times 100 is passed as text to NumberUtil.parseDoubleScale with scale 2.
        holder.setText(R.id.tvDeviceName, item.deviceName ?: item.deviceSn ?: "")
            .setText(R.id.tvDiscreteRate, item.discreteRate?.let { "${NumberUtil.parseDoubleScale("${it * 100}", 2)}%" } ?: "-")
    }
}
