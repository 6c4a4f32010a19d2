/*
 * Binds each BranchDeviceBean.Fault to an item_agent_iv_branch_fault row, with the fault name as
 * title and the suggestion as body. The branch's curve in LineBean is not handled here.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchdetail.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchdetail.bean.BranchDeviceBean

/**
 * The faults found on the branch and what to do about each
 */
class IVDiagnosisBranchDetailAdapter :
    BaseQuickAdapter<BranchDeviceBean.Fault, BaseViewHolder>(R.layout.item_agent_iv_branch_fault) {

    override fun convert(holder: BaseViewHolder, item: BranchDeviceBean.Fault) {
        // A missing name or suggestion leaves that text empty rather than showing "-".
        holder.setText(R.id.tvTitle, item.faultName ?: "")
            .setText(R.id.tvContent, item.suggestion ?: "")
    }
}
