/*
 * Binds each diagnosed branch to a list row: its name, a status label chosen from the
 * diagnosticResult code, and a "more" arrow. Codes "1"–"4" are failure states and hide the arrow;
 * "5" (abnormal) and "6" (normal) show it. The divider under the last row is hidden.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisdetail.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisdetail.Branche

class IVDiagnosisDetailAdapter :
    BaseQuickAdapter<Branche, BaseViewHolder>(R.layout.item_agent_iv_diagnosis_detail) {
    override fun convert(holder: BaseViewHolder, item: Branche) {
        val status = item.diagnosticResult
        var statusText = "";var more = false
        // Any code outside "1"–"6", including null, falls through, leaving an empty label and a
        // hidden arrow.
        when(status){
            "1" -> {
                statusText = context.getString(R.string.健康诊断_扫描失败)
                more = false
            }
            "2" -> {
                statusText = context.getString(R.string.健康诊断_低辐照度)
                more = false
            }
            "3" -> {
                statusText = context.getString(R.string.健康诊断_逆变器异常)
                more = false
            }
            "4" -> {
                statusText = context.getString(R.string.健康诊断_诊断失败)
                more = false
            }
            "5" -> {
                statusText = context.getString(R.string.健康诊断_支路异常)
                more = true
            }
            "6" -> {
                statusText = context.getString(R.string.健康诊断_支路正常)
                more = true
            }
        }

        holder.setText(R.id.tvTitle,item.pvName ?: "")
            .setText(R.id.tvContent,statusText)
            .setGone(R.id.ivMore,!more)
        // The divider is hidden only on the last row; with 5 items, position 4 equals 5 - 1, so
        // that row has no line.
        holder.setGone(R.id.v_line, holder.adapterPosition == (data.size - 1))
    }

}
