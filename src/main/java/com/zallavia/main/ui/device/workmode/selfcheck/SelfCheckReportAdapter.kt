/*
 * Binds each report group to one card row. The group name goes in the title, and each detail entry
 * becomes an inflated sub-row showing its point name and "value unit", appended below the title.
 */
package com.zallavia.main.ui.device.workmode.selfcheck

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.ViewUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

class SelfCheckReportAdapter :
    BaseQuickAdapter<ReportBean.ReportDetail, BaseViewHolder>(R.layout.item_report) {

    override fun convert(holder: BaseViewHolder, item: ReportBean.ReportDetail) {
        holder.setText(R.id.tv_report_title, item.groupName)
        val llReport = holder.getView<LinearLayout>(R.id.ll_report)
        // Row views are recycled, so the previous group's sub-rows (all but the group's title, the
        // first child) are cleared before this group's are added.
        llReport.removeViews(1, llReport.childCount - 1)
        // detail must be non-null here; a group without a detail list throws.
        item.detail!!.forEach {
            val view =
                ViewUtils.layoutId2View(com.hjq.demo.R.layout.item_run_data_normal_item)
            view.findViewById<AppCompatTextView>(R.id.tv_run_data_title).text =
                it.pointName
            view.findViewById<AppCompatTextView>(R.id.tv_run_data_value).text =
                "${it.value} ${it.unit}"
            llReport.addView(view)
            // Only the final sub-row hides its divider, so the card ends without a trailing line.
            if (item.detail!!.indexOf(it) == item.detail!!.size - 1) {
                view.findViewById<View>(R.id.v_line).visibility = View.GONE
            }
        }
    }
}
