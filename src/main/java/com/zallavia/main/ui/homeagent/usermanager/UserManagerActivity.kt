/*
 * Shows a searchable, paged list of users backed by UserManagerVm, with pull-to-refresh and
 * load-more from SmartRefreshLayout. Typing, the search icon and a pull refresh all ask the view
 * model for page one with the current keyword, while load-more asks for further data. Results come
 * back through observers that either replace or append adapter data, depending on the view model's
 * current page. Item taps open the user detail screen, the reset icon asks for confirmation before
 * resetting the customer's password, and the add icon opens the add-user screen.
 */
package com.zallavia.main.ui.homeagent.usermanager

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.ui.homeagent.usermanager.adapter.UserManagerAdapter
import com.zallavia.main.ui.homeagent.usermanager.adduser.AddUserActivity
import com.zallavia.main.ui.homeagent.usermanager.bean.UserBean
import com.zallavia.main.ui.homeagent.usermanager.detail.UserDetailActivity
import com.zallavia.main.ui.homeagent.usermanager.module.UserManagerVm
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import android.content.Intent

/**
 *描述：用户管理页面
 */
class UserManagerActivity : AppVmActivity<UserManagerVm>() {
    val etSearch: AppCompatEditText? by lazy { findViewById(R.id.et_user_manager_search) }
    val ivSearch: ImageView? by lazy { findViewById(R.id.ivSearch) }
    val rlRefresh: SmartRefreshLayout? by lazy { findViewById(R.id.rl_user_manager_list) }
    val rvList: RecyclerView? by lazy { findViewById(R.id.rv_user_manager_list) }
    val ivAddUser: ImageView? by lazy { findViewById(R.id.ivAddUser) }
    /**
     * Starts false so the skeleton placeholder set in initView stays until the first page-one
     * result or a load failure. It is then flipped once and the error/empty layout is installed,
     * so later responses don't set the empty view again.
     */
    var hasEmptyView = false

    /**
     * Re-runs the search on every edit. It re-enables load-more, which an empty page may have
     * turned off, and requests page one with the current text, or an empty keyword when the field
     * is blank. The watcher is removed in onDestroy.
     */
    val textWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            rlRefresh?.setEnableLoadMore(true)
            val keyWord = if (TextUtils.isEmpty(etSearch?.text)) "" else etSearch?.text.toString()
            mCurrentVM.getUserList(lifecycleOwner, mContext, keyWord, true)
        }

    }

    val adapter: UserManagerAdapter by lazy {
        UserManagerAdapter().apply {
            showMenu = false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_manager
    }

    override fun initView() {
        // Returning true consumes the IME action, so the keyboard's action key only hides the
        // keyboard; the query itself has already been sent by textWatch.
        etSearch?.setOnEditorActionListener { _, _, _ ->
            KeyboardUtils.hideSoftInput(mContext as? Activity)
            true
        }

        // Only clicks on these two child views reach the listener below, so the when branches must
        // match these ids.
        adapter.addChildClickViewIds(R.id.llContent, R.id.ivReset)
        adapter.setOnItemChildClickListener { adapter1, view, position ->
            val bean: UserBean = adapter.getItem(position)
            when (view.id) {
                R.id.llContent -> {//列表item
                    val intent = Intent(mContext, UserDetailActivity::class.java)
                    intent.putExtra("used", bean.used)
                    intent.putExtra("userId", bean.userId)
                    intent.putExtra("customerId", bean.customerId)
                    // The detail screen receives used, userId and customerId; its result is
                    // handled by UserDetailResultCallback.
                    startActivityForResult(intent, UserDetailResultCallback(this))
                }
                R.id.ivReset -> {//重置用户按钮
                    val message = getString(R.string.用户管理_确认重置该用户)
                    showResetDialog(message, object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            // The reset runs only after confirmation; success comes back through
                            // resetCustomerResult, which shows the success dialog.
                            mCurrentVM.resetCustomerPassword(lifecycleOwner, mContext, bean.customerId)
                        }

                        override fun onCancel(dialog: BaseDialog?) {

                        }
                    })
                }
            }
        }

        rvList?.apply {
            adapter = this@UserManagerActivity.adapter
        }

        // Skeleton layout shown while the first request is pending; it is replaced later through
        // the hasEmptyView check.
        adapter.setEmptyView(R.layout.item_user_manager_list_skeleton)

        initListener()
        initAction()
    }

    private fun initAction() {
        mCurrentVM.action.observe(this, DataObserver { action ->
            when (action.action) {
                "showToast" -> {//弹出吐丝
                    toast(action.msg as? String)
                }
                "ACTION_GET_INVERTER_LIST_FAIL" -> {//获取列表失败
                    //结束刷新
                    rlRefresh?.apply {
                        // On failure, both the refresh and load-more animations are ended so the
                        // layout is not left spinning.
                        finishRefresh()
                        finishLoadMore()
                    }
                    //展示异常页面
                    if (!hasEmptyView) {
                        hasEmptyView = true
                        adapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                }
            }
        })

        mCurrentVM.userInfos.observe(this, DataObserver {
            rlRefresh?.apply {
                // Both are finished on every response, because either a refresh or a load-more may
                // have issued the request.
                finishRefresh()
                finishLoadMore()
                if (it != null) {
                    if (it.isEmpty()) {
                        // An empty page means there is no more data, so load-more stays off until
                        // a new search or refresh re-enables it.
                        setEnableLoadMore(false)
                    }
                }
            }
            // Page one replaces the list and other pages append to it. For example, a pull refresh
            // requests page 1 and swaps in the new items; a following load-more adds the next
            // items after them.
            if (1 == mCurrentVM.getPage()) {
                if (it is MutableList<UserBean>) {
                    adapter.setNewInstance(it)
                }
                if (!hasEmptyView) {
                    hasEmptyView = true
                    adapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else {
                if (it != null) {
                    adapter.addData(it as MutableList<UserBean>)
                }
            }
        })

        mCurrentVM.deleteResult.observe(this, DataObserver { bean ->
            if (true == bean) {
                // autoRefresh(0) starts a refresh with no delay, which calls onRefresh and reloads
                // page one with the current keyword.
                rlRefresh?.autoRefresh(0)
            }
        })

        mCurrentVM.inActivateResult.observe(this, DataObserver { bean ->
            if (true == bean) {
                rlRefresh?.autoRefresh(0)
            }
        })

        mCurrentVM.activateResult.observe(this, DataObserver { bean ->
            if (true == bean) {
                rlRefresh?.autoRefresh(0)
            }
        })

        mCurrentVM.resetCustomerResult.observe(this, DataObserver { bean ->
            if (true == bean) {
                showResetSuccessDiSalog()
            }
        })
    }

    private fun initListener() {
        ClickUtil.applySingleDebouncing(ivSearch) { v ->
            KeyboardUtils.hideSoftInput(this)
            // Runs the same page-one search as textWatch, after hiding the keyboard.
            rlRefresh?.setEnableLoadMore(true)
            val keyWord = if (TextUtils.isEmpty(etSearch?.text)) "" else etSearch?.text.toString()
            mCurrentVM.getUserList(lifecycleOwner, mContext, keyWord, true)
        }

        etSearch?.addTextChangedListener(textWatch)

        rlRefresh?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshLayout.setEnableLoadMore(true)
                val keyWord = if (TextUtils.isEmpty(etSearch?.text)) "" else etSearch?.text.toString()
                mCurrentVM.getUserList(lifecycleOwner, mContext, keyWord, true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                val keyWord = if (TextUtils.isEmpty(etSearch?.text)) "" else etSearch?.text.toString()
                // The false flag, used only here, marks a load-more request, as opposed to the
                // page-one requests made by the other paths.
                mCurrentVM.getUserList(lifecycleOwner, mContext, keyWord, false)
            }

        })

        ClickUtil.applySingleDebouncing(ivAddUser) { v ->
            startActivityForResult(AddUserActivity::class.java, AddUserResultCallback(this))
        }
    }

    override fun initData() {
        // Initial load with an empty keyword, before the user has typed anything.
        mCurrentVM.getUserList(lifecycleOwner, mContext, "", true)
    }

    /**
     * 重置密码弹窗
     */
    private fun showResetDialog(message: String, onListener: MessageDialog.OnListener) {
        MessageDialog.Builder(this)
            .setMessage(message)
            // 确定按钮文本
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(onListener)
            .show()
    }

    /**
     * 重置成功弹窗
     */
    private fun showResetSuccessDiSalog() {
        MessageDialog.Builder(this)
            .setMessage(R.string.用户详情_密码重置成功新密码为00000000)
            .setConfirm(getString(R.string.我知道了))
            .setListener(ResetSuccessListener())
            .show()
    }

    override fun onDestroy() {
        // Detaches the watcher so that edits during teardown don't start new list requests.
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }

}
