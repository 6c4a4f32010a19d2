/*
 * Shows a paged, pull-to-refresh list of pending work orders and lets the user filter it, open an
 * order for handling, or assign an order that has no executor. Refresh, load-more and the filter
 * dialog all call the view model's workOrderNeed with the filter fields held on the activity,
 * passing true to start over and false to fetch further. Results come back through observed
 * view-model streams: orderInfos replaces the list when the view model's page is 1 and appends
 * otherwise. A successful assignment, or RESULT_OK from the handling screen, triggers a fresh
 * refresh.
 */
package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder

import android.content.Intent
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dealorder.service.DealServiceOrderActivity
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.adapter.WaitDealOrderAdapter
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.bean.OrderDetailBean
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dialog.AssignmentDialog
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dialog.WaitDealOrderDialog
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.module.WaitDealOrderVm
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 待处理工单
 */
class WaitDealOrderActivity : AppVmActivity<WaitDealOrderVm>() {
    /**
     * Only assigned in initData, so the toolbar's right click relies on initData having run first.
     */
    lateinit var filterDialog: WaitDealOrderDialog.Builder

    val rlRefresh by lazy { findViewById<SmartRefreshLayout>(R.id.rl_agent_manager_list) }
    val rvList by lazy { findViewById<RecyclerView>(R.id.rv_agent_manager_list) }

    //筛选条件相关参数
    var type = -1
    /**
     * Together with type and customId, these hold the last choice from the filter dialog. Every
     * refresh and load-more reuses them, so pulling to refresh keeps the current filter.
     */
    var level = ""
    var startTime = ""
    var endTime = ""

    var customId = ""

    val adapter: WaitDealOrderAdapter by lazy {
        WaitDealOrderAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val intent = Intent(mContext, DealServiceOrderActivity::class.java).putExtra("orderId", getItem(position).id)
                // When the handling screen returns RESULT_OK, autoRefresh(0) fires onRefresh at
                // once, reloading from the first page so a handled order drops out.
                startActivityForResult(intent) { resultCode, _ -> if (resultCode == RESULT_OK) rlRefresh?.autoRefresh(0) }
            }
            addChildClickViewIds(R.id.tvReply)
            setOnItemChildClickListener { _, view, position ->
                (getItem(position))?.run {
                    when (view.id) {
                        //任务指派按钮
                        R.id.tvReply -> {
                            // Assignment is offered only while executorName is empty. Tapping the
                            // button on an order that already has an executor does nothing.
                            if (TextUtils.isEmpty(executorName)) showAssignmentDialog(this)
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wait_deal_order
    }

    override fun initView() {
        // The adapter is attached before the observers are registered, so the first delivered list
        // has a target.
        rvList?.adapter = adapter

        initListener()
        initAction()
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        filterDialog.show()
    }

    private fun initAction() {
        // Maps the view model's action keys to the waiting dialog and toasts; unknown keys are
        // ignored.
        mCurrentVM.action.observe(
            this,
            DataObserver { it ->
                when (it.action) {
                    "startWaiting" -> showDialog(it.msg as? String)
                    "stopWaiting" -> hideDialog()
                    "showToast" -> ToastUtils.showShort(it.msg as String)
                }
            })
        mCurrentVM.orderInfos.observe(this, DataObserver { list: List<OrderDetailBean>? ->
            rlRefresh?.let {
                it.finishRefresh()
                it.finishLoadMore()
                // A null or empty page disables load-more. onRefresh and a new filter selection
                // turn it back on.
                if (list.isNullOrEmpty() == true) {
                    it.setEnableLoadMore(false)
                }
            }
            // Page 1 means a restart, so the adapter's contents are replaced rather than extended.
            if (mCurrentVM.page == 1) {
                adapter.setNewInstance(list as? MutableList<OrderDetailBean>)
                // The empty view is set only once, on the first restart.
                if (!adapter.hasEmptyView()) {
                    adapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else {
                // Later pages are appended; a null result leaves the list unchanged.
                list?.let {
                    adapter.addData(it as MutableList<OrderDetailBean>)
                }
            }
        })
        // Only a true result reloads; a failed assignment leaves the list as it is.
        mCurrentVM.assignResult.observe(this, DataObserver {
            if (it) {
                rlRefresh?.autoRefresh(0)
            }
        })
    }

    private fun initListener() {
        rlRefresh?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Re-enabled here because an earlier empty page may have switched load-more off.
                refreshLayout.setEnableLoadMore(true)
                mCurrentVM.workOrderNeed(
                    lifecycleOwner,
                    mContext,
                    type,
                    level,
                    startTime,
                    endTime,
                    customId,
                    true
                )
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // false asks the view model for the next page with the same filter.
                mCurrentVM.workOrderNeed(
                    lifecycleOwner,
                    mContext,
                    type,
                    level,
                    startTime,
                    endTime,
                    customId,
                    false
                )
            }

        })
    }

    override fun initData() {
        // The dialog shares this activity's view model.
        filterDialog = WaitDealOrderDialog.Builder(this,lifecycleOwner)
            .setVm(mCurrentVM as WaitDealOrderVm)
            .setListener(object : WaitDealOrderDialog.OnListener {
                override fun onSelected(
                    dialog: BaseDialog?,
                    type: Int,
                    level: String,
                    startTime: String,
                    endTime: String,
                    customId: String
                ) {
                    // The selection is stored so that later refreshes and load-mores reuse it.
                    this@WaitDealOrderActivity.type = type
                    this@WaitDealOrderActivity.level = level
                    this@WaitDealOrderActivity.startTime = startTime
                    this@WaitDealOrderActivity.endTime = endTime
                    this@WaitDealOrderActivity.customId = customId
                    rlRefresh?.setEnableLoadMore(true)
                    // Queries directly with true instead of calling autoRefresh, so no refresh
                    // animation is shown.
                    mCurrentVM.workOrderNeed(
                        lifecycleOwner,
                        mContext,
                        type,
                        level,
                        startTime,
                        endTime,
                        customId,
                        true
                    )
                }
            })
        // The initial load runs through autoRefresh(0), which calls onRefresh with the default
        // filter values.
        rlRefresh?.autoRefresh(0)
    }

    private fun showAssignmentDialog(detailBean: OrderDetailBean?) {
        AssignmentDialog.Builder(this, lifecycleOwner)
            .setVm2(mCurrentVM as WaitDealOrderVm)
            .setWidth(ScreenUtils.getAppScreenWidth())
            .setListener(object : AssignmentDialog.OnListener {
                override fun onSelected(dialog: BaseDialog?, assignId: String?, remarks: String?) {
                    // The request is sent only when the order and its taskId exist; otherwise the
                    // selection is silently dropped. The request uses taskId, not the id that is
                    // passed to the handling screen.
                    if (detailBean != null && !TextUtils.isEmpty(detailBean.taskId)) {
                        mCurrentVM.requestAssign(
                            lifecycleOwner,
                            mContext,
                            detailBean.taskId,
                            assignId,
                            remarks
                        )
                    }
                }

            }).show()
    }
}
