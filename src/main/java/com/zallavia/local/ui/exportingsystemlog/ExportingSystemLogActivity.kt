/*
 * Lists collector log names and asks the view model to download one when tapped. The view model
 * drives the page through mAction for dialog and toast and through logs for the list, and both
 * dialog dismissal and a new list end the pull-to-refresh. The first list request is sent at the
 * end of initData, after the observers are in place.
 */
package com.zallavia.local.ui.exportingsystemlog

import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.exportingsystemlog.module.ExportingSystemLogVm

/**
 * 导出采集器系统日志：列出设备上的日志，点击一项下载并分享
 */
@Route(path = RouteMrg.LOCAL_EXPORTING_SYSTEM_LOG)
class ExportingSystemLogActivity : LocalVmActivity<ExportingSystemLogVm>() {

    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    /**
     * Each row shows the log name as plain text in the platform one-line item layout.
     */
    private val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(android.R.id.text1, item)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_local_exporting_system_log_screen

    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // Passes the name at the tapped position in the current list.
        adapter.setOnItemClickListener { _, _, position -> mCurrentVM.requestDownloadLog(adapter.getItem(position)) }
        // Only pull-to-refresh is used; loading more is off.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener { mCurrentVM.requestLogList() }
    }

    override fun initData() {
        mCurrentVM.mAction.observe(this) {
            when (it.action) {
                "showWaitingDialog" -> showDialog(it.message as? String)
                "dismissWaitingDialog" -> {
                    hideDialog()
                    // Also ends the refresh, so the spinner stops even when no list arrives.
                    refreshLayout?.finishRefresh()
                }
                "showToast" -> toast(it.message as? String)
            }
        }
        mCurrentVM.logs.observe(this) {
            refreshLayout?.finishRefresh()
            adapter.setList(it)
        }
        mCurrentVM.requestLogList()
    }
}
