/*
 * Shows a searchable, pull-to-refresh list of CompanyInfo agents that pages through data loaded by
 * AgentManagerVm. Typing in the search box, pulling down and scrolling to the bottom all call
 * getAgentManagerApi with the current search text. A true flag is passed for a fresh load and
 * false for load-more. The activity observes three LiveData streams on the view model: action,
 * agentInfos and deleteResult. These streams stop the refresh indicators, replace or append
 * adapter data, and start a new refresh after a delete. Tapping a row opens AgentDetailActivity
 * for that company.
 */
package com.zallavia.main.ui.homeagent.agentmanager

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.agentmanager.adapter.AgentManagerAdapter
import com.zallavia.main.ui.homeagent.agentmanager.detail.AgentDetailActivity
import com.zallavia.main.ui.homeagent.agentmanager.module.AgentManagerVm
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 代理商管理
 */
class AgentManagerActivity : AppVmActivity<AgentManagerVm>() {
    /**
     * Each view is looked up with findViewById only the first time it is used, so the layout from
     * getLayoutId has to be set before that.
     */
    val etSearch: AppCompatEditText? by lazy { findViewById(R.id.et_agent_manager_search) }
    val rlRefresh: SmartRefreshLayout by lazy { findViewById(R.id.rl_agent_manager_list) }
    val rvList: RecyclerView by lazy { findViewById(R.id.rv_agent_manager_list) }

    /**
     * Makes sure the loading skeleton is swapped for the empty/error layout only once, on the
     * first failure or first-page result.
     */
    var hasEmptyView: Boolean = false

    /**
     * 搜索数据监听
     */
    val textWatch = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        // Every edit reloads from the start using the current text, and an empty box becomes "".
        // Load-more is turned back on because an earlier search may have turned it off.
        override fun afterTextChanged(p0: Editable?) {
            rlRefresh?.setEnableLoadMore(true)
            val name = if (TextUtils.isEmpty(etSearch?.text)) "" else etSearch?.text.toString()
            mCurrentVM.getAgentManagerApi(lifecycleOwner, mContext, name, true)
        }
    }
    val adapter: AgentManagerAdapter by lazy {
        AgentManagerAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_agent_manager
    }

    override fun initView() {
        // The keyboard action only hides the soft keyboard and consumes the event. The search
        // itself runs from textWatch.
        etSearch?.setOnEditorActionListener { _, _, _ ->
            KeyboardUtils.hideSoftInput(mContext as? Activity)
            true
        }
        // Without registering llContent as a child-click id, the child click listener below would
        // never fire for it.
        adapter.addChildClickViewIds(R.id.llContent)
        adapter.setOnItemChildClickListener { _, view, position ->
            val info = adapter.getItem(position)
            when (view.id) {
                R.id.llContent -> {
                    val intent = Intent(mContext, AgentDetailActivity::class.java)
                    intent.putExtra("companyId", info.companyId)
                    // The result callback does nothing, so coming back from the detail screen does
                    // not reload the list.
                    startActivityForResult(intent){_,_-> }
                }
            }
        }
        rvList?.adapter = adapter
        // The skeleton layout stands in as the empty view until the first response arrives.
        adapter?.setEmptyView(R.layout.item_agent_manager_list_skeleton)
        initListener()
        initAction()
    }

    private fun initAction() {
        mCurrentVM.action.observe(this, DataObserver<DeviceAction> { action ->
            when (action?.action) {
                "showToast" -> {
                    toast(action.msg as? String)
                }

                "ACTION_GET_INVERTER_LIST_FAIL" -> {//列表数据
                    // Both indicators are stopped, because a failure can follow either a refresh
                    // or a load-more.
                    rlRefresh.finishRefresh()
                    rlRefresh.finishLoadMore()
                    if (!hasEmptyView) {
                        hasEmptyView = true
                        adapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                }

            }
        })
        mCurrentVM.agentInfos.observe(this, DataObserver<List<CompanyInfo>> { it ->
            rlRefresh.finishRefresh()
            rlRefresh.finishLoadMore()
            // An empty page stops further paging. For example, if page 3 returns [], load-more
            // stays off until a refresh or a new search turns it back on.
            if (it?.isEmpty() == true) {
                rlRefresh.setEnableLoadMore(false)
            }
            // The first page replaces the adapter contents. Any other page is added after the
            // existing rows, and a null list adds nothing.
            if (mCurrentVM.page == 1) {
                adapter.setNewInstance(it as? MutableList<CompanyInfo>)
                if (!hasEmptyView) {
                    hasEmptyView = true
                    adapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else it?.let { adapter.addData(it as MutableList<CompanyInfo>) }
        })
        mCurrentVM.deleteResult.observe(this, DataObserver<Boolean> {
            if (it) {
                // A successful delete calls autoRefresh(0), which fires onRefresh right away and
                // reloads the list with the current search text.
                rlRefresh?.autoRefresh(0)
            }
        })
    }

    private fun initListener() {
        etSearch?.addTextChangedListener(textWatch)
        rlRefresh?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshLayout?.setEnableLoadMore(true)
                val name = if (TextUtils.isEmpty(etSearch?.text)) "" else etSearch?.text.toString()
                mCurrentVM.getAgentManagerApi(lifecycleOwner, mContext, name, true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more keeps the same search text and passes false so the view model
                // continues from the current results.
                val name = if (TextUtils.isEmpty(etSearch?.text)) "" else etSearch?.text.toString()
                mCurrentVM.getAgentManagerApi(lifecycleOwner, mContext, name, false)
            }
        })
    }

    override fun initData() {
        // The first load uses an empty search name.
        mCurrentVM.getAgentManagerApi(lifecycleOwner, mContext, "", true)
    }

    /**
     * 删除提示弹框
     */
    private fun showDeleteDialog(item: CompanyInfo) {
        MessageDialog.Builder(this)
            .setMessage(R.string.代理商管理_确认删除该代理商)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setWidth(ScreenUtils.getAppScreenWidth() - ConvertUtils.dp2px(48f))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    mCurrentVM.deleteNeCompany(lifecycleOwner,mContext,item.companyId)
                }

                override fun onCancel(dialog: BaseDialog?) {
                }

            }).show();
    }

    override fun onDestroy() {
        // The watcher is removed before the activity is destroyed, so it holds no reference to the
        // view model afterwards.
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }
}
