/*
 * Shows a searchable, paged list of employees and lets the user reset an employee's password after
 * confirming. The search box, pull-to-refresh and load-more all call mCurrentVM.getUserList with
 * the current search text, passing true for search and refresh and false for load-more. Results
 * arrive through view-model LiveData observed in initAction. There, mCurrentVM.page decides
 * whether a result replaces the list or is appended. The hasEmptyView flag is shared by the list
 * and failure observers, so the skeleton empty view is swapped for the empty/error layout only
 * once.
 */
package com.zallavia.main.ui.homeagent.organizationmanager

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.base.BaseDialog
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.organizationmanager.adapter.OrganizationManagerAdapter
import com.zallavia.main.ui.homeagent.organizationmanager.bean.EmployBean
import com.zallavia.main.ui.homeagent.organizationmanager.module.OrganizationManagerVm
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class OrganizationManagerActivity : AppVmActivity<OrganizationManagerVm>() {

    val etSearch by lazy {
        findViewById<AppCompatEditText?>(R.id.et_user_manager_search)
    }
    val rlRefresh by lazy {
        findViewById<SmartRefreshLayout?>(R.id.rl_user_manager_list)
    }
    val rvList by lazy {
        findViewById<RecyclerView?>(R.id.rv_user_manager_list)
    }

    /**
     * Every finished edit re-queries with the new text and re-enables load-more, which an earlier
     * empty page may have switched off.
     */
    val textWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            rlRefresh?.setEnableLoadMore(true)
            // The isEmpty guard matters because a null Editable would otherwise turn into the
            // literal query "null" through toString().
            mCurrentVM.getUserList(
                lifecycleOwner, mContext,
                if (TextUtils.isEmpty(etSearch?.text)) "" else etSearch?.text.toString(),
                true
            )
        }

    }


    /**
     * Lazy so the adapter is first built in initView, where its click ids and empty view are
     * configured before it is attached.
     */
    val adapter by lazy {
        OrganizationManagerAdapter()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_organization_manager
    }

    override fun initView() {
        // Child clicks on ivReset only reach the listener below after the id is registered here.
        adapter.addChildClickViewIds(R.id.ivReset)
        // The row's item is captured when the icon is tapped, so the confirm callback resets that
        // employeeId even if the list changes while the dialog is open.
        adapter.setOnItemChildClickListener { adapter1, view, i ->
            val item = adapter.getItem(i)
            when (view.id) {
                R.id.ivReset -> {
                    showResetDialog(
                        getString(R.string.用户详情_确认重置该用户) + "？",
                        object : MessageDialog.OnListener {

                            override fun onConfirm(dialog: BaseDialog?) {
                                mCurrentVM.resetCustomerPassword(
                                    lifecycleOwner, mContext,
                                    item.employeeId
                                )
                            }

                            override fun onCancel(dialog: BaseDialog?) {

                            }
                        }
                    )
                }
            }
        }
        rvList?.adapter = adapter
        // Skeleton placeholder until the first result arrives
        adapter.setEmptyView(R.layout.item_user_manager_list_skeleton)
        initListener()
        initAction()
    }

    private fun initAction() {
        // A failure action ends both refresh and load-more spinners; toast actions carry their
        // text in msg.
        mCurrentVM.action.observe(this, DataObserver<DeviceAction> {
            when (it.action) {
                "showToast" -> {
                    toast(it.msg as? String)
                }

                "ACTION_GET_INVERTER_LIST_FAIL" -> {
                    rlRefresh?.finishRefresh()
                    rlRefresh?.finishLoadMore()
                    // Replaces the skeleton with the empty/error layout the first time either a
                    // result or a failure arrives, and never again.
                    if (!hasEmptyView) {
                        hasEmptyView = true
                        adapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                }
            }
        })
        mCurrentVM.userInfos.observe(this, DataObserver<List<EmployBean>> {
            rlRefresh?.apply {
                finishRefresh()
                finishLoadMore()
                // An empty page stops further load-more requests; refresh and search turn it back
                // on.
                if (it?.isEmpty() == true) {
                    setEnableLoadMore(false)
                }
            }
            // Page 1 replaces the whole list, so a new search shows only its own rows; a null on
            // page 1 clears the list, while a null on a later page is ignored.
            if (mCurrentVM.page == 1) {
                adapter.setNewInstance(it?.toMutableList())
                if (!hasEmptyView) {
                    hasEmptyView = true
                    adapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else if (it != null) {
                adapter.addData(it.toMutableList())
            }
        })
        // Delete, deactivate and activate successes each trigger an immediate refresh with zero
        // delay, so the list shows the new state.
        mCurrentVM.deleteResult.observe(this, DataObserver<Boolean> {
            if (it == true) {
                rlRefresh?.autoRefresh(0)
            }
        })
        mCurrentVM.inActivateResult.observe(this, DataObserver<Boolean> {
            if (it == true) {
                rlRefresh?.autoRefresh(0)
            }
        })
        mCurrentVM.activateResult.observe(this, DataObserver<Boolean> {
            if (it == true) {
                rlRefresh?.autoRefresh(0)
            }
        })
        // Only a true result opens the success dialog; false or null shows nothing.
        mCurrentVM.resetCustomerResult.observe(this, DataObserver<Boolean> {
            if (it == true) {
                showResetSuccessDiSalog()
            }
        })
    }

    /**
     * Shared by the list and failure observers; it stays true for the activity's lifetime.
     */
    var hasEmptyView = false

    private fun initListener() {
        etSearch?.addTextChangedListener(textWatch)
        rlRefresh?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            // Re-enables load-more before fetching, because an earlier empty page may have
            // disabled it.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshLayout.setEnableLoadMore(true)
                mCurrentVM.getUserList(
                    lifecycleOwner, mContext,
                    if (TextUtils.isEmpty(etSearch?.text)) "" else etSearch?.text.toString(),
                    true
                )
            }

            // Same query text as refresh, but false asks for the following page, not a restart.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mCurrentVM.getUserList(
                    lifecycleOwner, mContext,
                    if (TextUtils.isEmpty(etSearch?.text)) "" else etSearch?.text.toString(),
                    false
                )
            }

        })
    }

    /**
     * The first load uses an empty query, no matter what the search box holds.
     */
    override fun initData() {
        mCurrentVM.getUserList(
            lifecycleOwner, mContext,
            "",
            true
        )
    }

    /**
     * A generic confirm/cancel dialog; the caller's listener decides what confirming does.
     */
    private fun showResetDialog(message: String, listener: MessageDialog.OnListener) {
        val builder = MessageDialog.Builder(this).setMessage(message)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(listener)
        builder.show()
    }

    /**
     * Only a confirm button is shown, and both callbacks do nothing beyond dismissing.
     */
    private fun showResetSuccessDiSalog() {
        MessageDialog.Builder(this)
            .setMessage(R.string.用户详情_密码重置成功新密码为00000000)
            .setConfirm(getString(R.string.我知道了))
            .setCancel(null) // 只需要用户主动点击确定，只设置确定按钮即可
            .setListener(object : MessageDialog.OnListener {

                override fun onConfirm(dialog: BaseDialog?) {

                }

                override fun onCancel(dialog: BaseDialog?) {

                }
            })
            .show()
    }

    override fun onDestroy() {
        // Detaches the watcher so edits after destruction no longer start queries.
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }

}
