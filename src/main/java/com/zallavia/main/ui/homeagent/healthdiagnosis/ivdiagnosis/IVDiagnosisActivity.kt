/*
 * Shows a searchable, paged list of I-V diagnosis tasks and lets the user open one or start a new
 * diagnosis. Searching, refreshing or editing the search text asks the view model for a fresh list
 * with true, and only load-more passes false. Results come back through analysisResult: on page 1
 * they replace the adapter contents, and on later pages they are appended. Tapping a row opens its
 * detail screen. The start button opens device selection and refreshes the list once that screen
 * returns RESULT_OK.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.adapter.IVDiagnosisAdapter
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.bean.TaskDeviceBean
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.model.IVDiagnosisVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisdetail.IVDiagnosisDetailActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisselectdevice.IVDiagnosisSelectDeviceActivity
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 类的介绍：I-V诊断设备列表
 */
class IVDiagnosisActivity : AppVmActivity<IVDiagnosisVm>() {

    val tvStart: TextView? by lazy { findViewById(R.id.tvStart) }

    val etSearch: AppCompatEditText? by lazy { findViewById(R.id.et_agent_manager_search) }

    val ivSearch: ImageView? by lazy { findViewById(R.id.ivSearch) }

    /**
     * Looked up lazily on first use, so it must not be read before the layout is set; the non-null
     * assertion throws if the id is absent from the layout.
     */
    val rlRefresh: SmartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.rl_agent_manager_list)!! }

    val rvList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_agent_manager_list)!! }

    /**
     * Each row click passes that row's taskId to the detail screen under the key "taskId".
     */
    val adapter: IVDiagnosisAdapter by lazy {
        IVDiagnosisAdapter().apply {
            setOnItemClickListener { _, _, position ->
                startActivity(Intent(this@IVDiagnosisActivity, IVDiagnosisDetailActivity::class.java)
                    .putExtra("taskId", getItem(position).taskId))
            }
        }
    }

    val textWatch = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        // Every edit triggers a new first-page request, so typing "abc" sends three requests.
        // Empty text is sent as "".
        override fun afterTextChanged(s: Editable?) {
            // Load-more is re-enabled because an earlier empty page may have switched it off.
            rlRefresh?.setEnableLoadMore(true)
            mCurrentVM.requestListScanTaskData(mContext, lifecycleOwner, if (TextUtils.isEmpty(etSearch?.text)) "" else "${etSearch?.text}", true)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_agent_iv_diagnosis
    }

    override fun initView() {
        ClickUtil.applySingleDebouncing(ivSearch) {
            mCurrentVM.requestListScanTaskData(mContext, lifecycleOwner, if (TextUtils.isEmpty(etSearch?.text)) "" else "${etSearch?.text}", true)
            KeyboardUtils.hideSoftInput(this@IVDiagnosisActivity)
        }

        rvList?.adapter = adapter
        initListener()
        initAction()
    }

    private fun initAction() {
        mCurrentVM.action.observe(this, DataObserver { it ->
            if (it == null) return@DataObserver
            when (it.action) {
                "showToast" -> {
                    toast(it.msg as? String)
                }
                else -> {}
            }
        })

        // 监听请求结果
        mCurrentVM.analysisResult.observe(this, DataObserver { it ->

            rlRefresh?.finishRefresh()
            // Both spinners are stopped because the same result stream answers both refresh and
            // load-more requests.
            rlRefresh?.finishLoadMore()

            // Only a non-null empty list ends paging; a null result leaves load-more as it was.
            if (it != null && it.isEmpty()) {
                rlRefresh?.setEnableLoadMore(false)
            }

            // The view model's page decides the case: a page-1 result of 10 items replaces the
            // whole list, while a page-2 result of 10 grows it from 10 to 20.
            if (mCurrentVM.page == 1) {
                adapter.setNewInstance(it as? MutableList<TaskDeviceBean>)
                // The empty view is attached only once and shows whenever page 1 has no rows.
                if (!adapter.hasEmptyView()) {
                    adapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else {
                // On later pages a null result leaves the current rows untouched.
                if (it != null) adapter.addData(it as MutableList<TaskDeviceBean>)
            }
        })
    }

    private fun initListener() {
        etSearch?.addTextChangedListener(textWatch)

        rlRefresh?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mCurrentVM.requestListScanTaskData(mContext, lifecycleOwner, if (TextUtils.isEmpty(etSearch?.text)) "" else "${etSearch?.text}", false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull-to-refresh starts paging over, so it undoes any earlier end-of-list
                // state.
                refreshLayout.setEnableLoadMore(true)

                mCurrentVM.requestListScanTaskData(mContext, lifecycleOwner, if (TextUtils.isEmpty(etSearch?.text)) "" else "${etSearch?.text}", true)
            }

        })

        ClickUtil.applySingleDebouncing(tvStart) {
            // 跳转到选择设备列表界面
            startActivityForResult(IVDiagnosisSelectDeviceActivity::class.java) { resultCode, _ ->
                if (resultCode == RESULT_OK) {
                    // autoRefresh runs onRefresh, so the new task is loaded through the same path
                    // as a manual pull.
                    rlRefresh?.autoRefresh(0)
                }
            }
        }
    }

    override fun initData() {
        // The first load goes through the refresh listener, which also shows the refresh
        // animation.
        rlRefresh?.autoRefresh(0)
    }

    override fun onDestroy() {
        // The watcher is detached here because initListener attached it.
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }

}
