/*
 * Binds each TaskDeviceBean to an item_agent_iv_diagnosis row; taskId is not shown.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.bean.TaskDeviceBean

/**
 * The I-V scan reports
 */
class IVDiagnosisAdapter : BaseQuickAdapter<TaskDeviceBean, BaseViewHolder>(R.layout.item_agent_iv_diagnosis) {

    override fun convert(holder: BaseViewHolder, item: TaskDeviceBean) {
        // The title falls back from taskName to deviceSn to "-". A missing status shows blank
        // rather than "-", unlike the other three texts.
        holder.setText(R.id.tvName, item.taskName ?: item.deviceSn ?: "-")
            .setText(R.id.tvStation, item.stationName ?: "-")
            .setText(R.id.tvTime, item.createTime ?: "-")
            .setText(R.id.tvStatus, item.statusDesc ?: "")
    }
}
