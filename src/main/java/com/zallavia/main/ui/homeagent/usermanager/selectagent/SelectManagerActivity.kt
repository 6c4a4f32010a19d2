/*
 * Lets the user pick a company from a searchable, paged list and returns its id and name to the
 * caller as an activity result. initData loads the first page. Pull-to-refresh and every search
 * edit reload page one, and load-more fetches the next page, all through getAgentManagerApi with
 * the current search text and includeMine. The agentInfos observer replaces the adapter data when
 * the view model's page is 1 and appends it otherwise. A skeleton placeholder stays until the
 * first result or failure, then is swapped once for the empty/error view.
 */
package com.zallavia.main.ui.homeagent.usermanager.selectagent

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.agentmanager.module.AgentManagerVm
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.zallavia.main.ui.homeagent.usermanager.selectagent.adapter.SelectAgentAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class SelectManagerActivity : AppVmActivity<AgentManagerVm>(){
    /**
     * Set true the first time the skeleton is replaced by the empty/error layout, so that swap
     * happens at most once.
     */
    var hasEmptyView: Boolean = false
    val etSearch: AppCompatEditText? by lazy { findViewById(R.id.et_agent_manager_search) }
    val rlRefresh: SmartRefreshLayout? by lazy { findViewById<SmartRefreshLayout>(R.id.rl_agent_manager_list)!! }
    val rvList: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.rv_agent_manager_list)!! }
    val adapter: SelectAgentAdapter by lazy { SelectAgentAdapter() }
    /**
     * Stays null unless the launching intent carries "includeMine"; it is passed unchanged to
     * every list request.
     */
    var includeMine : Int? = null

    override fun getLayoutId(): Int = R.layout.activity_agent_select_agent


    override fun initView() {
        adapter.setOnItemClickListener { _, _, position ->
            val companyInfo = adapter.getItem(position)
            val intent = Intent()
            // A null companyId is sent as the string "-1", so the caller always receives an id
            // string.
            intent.putExtra("companyId", (companyInfo.companyId ?: -1).toString())
            intent.putExtra("companyName",companyInfo.companyName)
            setResult(RESULT_OK,intent)
            finish()
        }
        rvList?.adapter = adapter
        // Skeleton layout shown while the first page is still loading.
        adapter.setEmptyView(R.layout.item_agent_manager_list_skeleton)
        initListener()
        initAction()
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        // Returns RESULT_OK with no extras, so the caller must handle a missing companyId and
        // companyName.
        setResult(RESULT_OK)
        finish()
    }

    private fun initAction() {
        // live data 消息
        mCurrentVM.action.observe(this, DataObserver<DeviceAction> { deviceAction ->
            if (deviceAction == null) return@DataObserver
            when (deviceAction.action) {
                "showToast" -> {
                    toast(deviceAction.msg as? String)
                }
                //获取电站列表失败
                "ACTION_GET_INVERTER_LIST_FAIL" -> {
                    rlRefresh?.let {
                        it.finishRefresh()
                        it.finishLoadMore()
                    }
                    // A failed load still retires the skeleton, so the user sees the empty/error
                    // view instead of endless placeholders.
                    if (!hasEmptyView) {
                        hasEmptyView = true
                        adapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                }
                else -> {

                }
            }
        })

        (mCurrentVM as AgentManagerVm).agentInfos.observe(this) { list ->
            rlRefresh?.let {
                it.finishRefresh()
                it.finishLoadMore()
                // Only an empty list, not a null one, disables load-more; refresh and search edits
                // turn it back on.
                if (list != null && list.isEmpty()) {
                    it.setEnableLoadMore(false)
                }
            }
            // Page 1 replaces the list, e.g. after a new search. Later pages are appended, and a
            // null list on a later page is ignored.
            if (mCurrentVM.page == 1) {
                adapter.setNewInstance(list as? MutableList<CompanyInfo>)
                if (!hasEmptyView) {
                    hasEmptyView = true
                    adapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else if (list != null) {
                adapter.addData(list as MutableList<CompanyInfo>)
            }
        }

        (mCurrentVM as AgentManagerVm).deleteResult.observe(this) {
            if (it) { //删除成功
                // autoRefresh(0) fires onRefresh immediately, reloading page one with the current
                // search text.
                rlRefresh?.autoRefresh(0)
            }
        }
    }

    private fun initListener() {
        etSearch?.addTextChangedListener(textWatch)
        rlRefresh?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshLayout.setEnableLoadMore(true)
                // Null or empty text becomes "", so the request always gets a non-null string.
                val etString = if (TextUtils.isEmpty(etSearch?.text))"" else etSearch?.text.toString()
                (mCurrentVM as AgentManagerVm).getAgentManagerApi(lifecycleOwner,mContext,etString, includeMine,true)
            }


            // Same call as onRefresh but with false as the last argument, asking for the following
            // page rather than a reload.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                val etString = if (TextUtils.isEmpty(etSearch?.text))"" else etSearch?.text.toString()
                (mCurrentVM as AgentManagerVm).getAgentManagerApi(lifecycleOwner,mContext,etString, includeMine,false)
            }

        })

    }

    override fun initData() {
        if (intent.hasExtra("includeMine")) {
            includeMine = intent.getIntExtra("includeMine", 1)
        }
        mCurrentVM.getAgentManagerApi(lifecycleOwner,mContext,"", includeMine,true)
    }

    private fun showDeleteDialog(companyInfo: CompanyInfo) {
        MessageDialog.Builder(this)
                .setMessage(R.string.代理商管理_确认删除该代理商)
                .setConfirm(getString(R.string.弹窗_确定) )
                .setCancel(getString(R.string.弹窗_取消) )
                .setWidth(ScreenUtils.getAppScreenWidth() - ConvertUtils.dp2px(48f))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // On success the deleteResult observer in initAction refreshes the list.
                        mCurrentVM.deleteNeCompany(lifecycleOwner,mContext,companyInfo.companyId)
                    }

                    override fun onCancel(dialog: BaseDialog?) {}
                })
                .show()
    }


    val textWatch: TextWatcher = object : TextWatcher {
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        // Each edit, including every keystroke, re-enables load-more and sends a fresh page-one
        // request.
        override fun afterTextChanged(editable: Editable) {
            rlRefresh?.setEnableLoadMore(true)
            val etString = if (TextUtils.isEmpty(etSearch?.text))"" else etSearch?.text.toString()
            (mCurrentVM as AgentManagerVm).getAgentManagerApi(lifecycleOwner,mContext,etString, includeMine,true)
        }
    }

    override fun onDestroy() {
        // Detaches the watcher before teardown so text events no longer start requests.
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }

}
