/*
 * Shows a searchable, paged list of company customers and returns the tapped one to the caller
 * through setResult. initView wires the item click, the search and refresh listeners, and the
 * view-model observers. initData then calls autoRefresh, which fires onRefresh and so the first
 * listCompanyCustomer request. Refresh and typing pass true, while load-more passes false. Results
 * come back through userInfos, where mCurrentVM.page decides whether the list is replaced or
 * appended. Both observers stop the refresh and load-more animations.
 */
package com.zallavia.main.ui.homeagent.usermanager.selectuser

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.homeagent.usermanager.adapter.UserManagerAdapter
import com.zallavia.main.ui.homeagent.usermanager.selectuser.module.SelectUserVm
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 选择用户
 */

class SelectUserActivity : AppVmActivity<SelectUserVm>() {

    val etSearch:AppCompatEditText? by lazy {
        findViewById(R.id.et_agent_manager_search)
    }

    val rlRefresh:SmartRefreshLayout? by lazy {
        findViewById<SmartRefreshLayout>(R.id.rl_agent_manager_list)!!
    }
    val rvList:RecyclerView? by lazy {
        findViewById<RecyclerView>(R.id.rv_agent_manager_list)!!
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_agent_select_user
    }

    override fun initView() {
        // Tapping a row finishes the screen with RESULT_OK and puts userId, userName and companyId
        // in the result intent.
        adapter.setOnItemClickListener{_,_,position ->
            val user = adapter.getItem(position)
            val intent = Intent()
            /**
             * 返回需要的资料
             */
            intent.putExtra("userId",(user.userId?:-1).toString())
            intent.putExtra("userName",user.customerName)
            intent.putExtra("companyId",user.companyId)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        rvList?.setAdapter(adapter)
        initListener()
        initAction()
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        // The right-hand button also reports RESULT_OK, but with no extras, so the caller receives
        // no userId.
        setResult(Activity.RESULT_OK)
        finish()
    }
    val adapter: UserManagerAdapter by lazy {
        UserManagerAdapter().apply {
            showMenu = false
        }
    }
    private fun initAction() {
        // The spinners are stopped before the action is checked, so any action ends an in-flight
        // refresh. Only "showToast" has further handling.
        mCurrentVM.action.observe(this, DataObserver { action ->
            if (action == null) return@DataObserver
            rlRefresh?.finishRefresh()
            rlRefresh?.finishLoadMore()

            when (action.action) {
                "showToast" -> {
                    toast(action.msg as? String)
                }
            }
        })
        mCurrentVM.userInfos.observe(this, DataObserver { result ->
            rlRefresh?.apply {
                finishRefresh()
                finishLoadMore()
                // Only a non-null empty page turns off load-more; a null result leaves it on.
                if (result != null && result.isEmpty()) {
                    setEnableLoadMore(false)
                }
            }
            // On page 1 the list is replaced, and the empty layout is attached only once. Later
            // pages are appended, and a null result on a later page changes nothing.
            if (mCurrentVM.page == 1) {
                adapter.setNewInstance(result)
                if (!adapter.hasEmptyView()) {
                    adapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else {
                result?.apply {
                    adapter.addData(this)
                }
            }
        })
    }

    /**
     * 搜索框监听
     */
    val textWatch: TextWatcher = object :TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Every edit turns load-more back on and requests the list again with the true flag, using
        // the current search text.
        override fun afterTextChanged(s: Editable?) {
            rlRefresh?.apply {
                setEnableLoadMore(true)
            }
            // An empty or null search field is sent as "".
            val content = if (TextUtils.isEmpty(etSearch?.text)) "" else etSearch?.text.toString()
            mCurrentVM.listCompanyCustomer(lifecycleOwner, mContext,content, true)
        }
    }

    /**
     * 注册监听
     */
    private fun initListener() {
        etSearch?.addTextChangedListener(textWatch)
        rlRefresh?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Pull-to-refresh turns load-more back on, because an earlier empty page may have
            // disabled it.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshLayout.apply {
                    setEnableLoadMore(true)
                }
                val content =
                    if (TextUtils.isEmpty(etSearch?.text)) "" else etSearch?.text.toString()
                mCurrentVM.listCompanyCustomer(lifecycleOwner, mContext,content, true)
            } override fun onLoadMore(refreshLayout: RefreshLayout) {
                val content =
                    if (TextUtils.isEmpty(etSearch?.text)) "" else etSearch?.text.toString()
                mCurrentVM.listCompanyCustomer(lifecycleOwner, mContext,content, false)
            }
        })
    }
    override fun initData() {
       // Starts a refresh with no delay, which runs onRefresh for the first load.
       rlRefresh?.autoRefresh(0)
    }

    override fun onDestroy() {
        // The watcher is detached before the activity is torn down, so no search request is issued
        // by a later text change.
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }
}
