/*
 * Shows a paged list of security audit records from AuditLogVm and lets the user export a chosen
 * range of them to a file. initData asks the view model for the total count. The count observer
 * switches between the empty view and the list, and the records observer either replaces or
 * extends the adapter depending on the current page. Pull-to-refresh requests the count again, and
 * load-more asks for the next page. The number box jumps to a 1-based record position. Export runs
 * through identity auth (once per activity instance), a range dialog, a storage permission check
 * and LogExportUtil.export, with the flags below shared across those callbacks and reset in
 * onDestroy.
 */
package com.zallavia.local.ui.auditlog

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.LogExportConfigDialog
import com.hjq.demo.ui.dialog.SecurityIdentityAuthDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.util.security.LogExportUtil
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecurityAuditLogUtil
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import timber.log.Timber

/**
 * Registers this activity with ARouter under RouteMrg.LOCAL_AUDIT_LOG so it is opened by route
 * path.
 */
@Route(path = RouteMrg.LOCAL_AUDIT_LOG)
class AuditLogActivity : LocalVmActivity<AuditLogVm>(){

    /**
     * Created in initView; the count and records observers and the jump box all read or write it.
     */
    private lateinit var adapter: AuditLogAdapter

    /** 是否已通过身份认证（每次进入页面需要重新认证） */
    private var logExportAuthPassed = false

    /** 导出弹窗是否正在显示（防止重复点击弹出多个弹窗） */
    private var isExportDialogShowing = false

    /** 是否已取消导出（用于取消回调） */
    private var exportCancelled = false

    /** 导出进度弹窗 */
    private var exportProgressDialog: BaseDialog? = null

    /**
     * Each view is found by id on first access and then cached by the lazy delegate.
     */
    val tbTitle by lazy { findViewById<MyTitleBar>(R.id.tb_title) }
    val recycleView by lazy { findViewById<RecyclerView>(R.id.recycleView) }
    val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refreshLayout) }
    val etStart by lazy { findViewById<EditText>(R.id.etStart) }
    val tvTotal by lazy { findViewById<TextView>(R.id.tvTotal) }
    val llSort by lazy { findViewById<LinearLayout>(R.id.llSort) }
    val tvSort by lazy { findViewById<TextView>(R.id.tvSort) }
    val ivSort by lazy { findViewById<ImageView>(R.id.ivSort) }
    val vEmpty by lazy { findViewById<View>(R.id.vEmpty) }
    val llContent by lazy { findViewById<LinearLayout>(R.id.llContent) }

    override fun getLayoutId(): Int {
        return R.layout.activity_audit_log
    }

    override fun initView() {
        statusBarConfig.statusBarDarkFont(false).init()

        adapter = AuditLogAdapter(this)
        recycleView?.adapter = adapter

        // 标题栏点击事件
        tbTitle?.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: View) {
                finish()
            }

            override fun onTitleClick(titleBar: View) {

            }

            // The right title only gets text once the count observer sees records while logged in;
            // this opens the export flow.
            override fun onRightClick(titleBar: View) {
                showLogExportConfigDialog()
            }
        })
        // 设置刷新和加载更多监听器
        refreshLayout?.setOnRefreshListener {
            // Sort and the jump box stay disabled while a request runs; the records observer turns
            // them back on.
            llSort?.isEnabled = false
            etStart?.isEnabled = false
            // Load-more may have been switched off after the last page, so a refresh re-enables it
            // before counting again.
            refreshLayout?.setEnableLoadMore(true)
            // 下拉时，执行count接口
            mCurrentVM.requestCount()
        }
        refreshLayout?.setOnLoadMoreListener {
            llSort?.isEnabled = false
            etStart?.isEnabled = false
            mCurrentVM.loadMore()
        }

        etStart?.addTextChangedListener(textWatcher)

        ClickUtil.applySingleDebouncing(llSort, null)


        etStart?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Clamps the typed 1-based position into 1..total before jumping. Example: with
                // 250 records, "0" becomes "1" and the stored start index is 0; "250" gives index
                // 249.
                KeyboardUtils.hideSoftInput(etStart!!)
                val total = mCurrentVM.counts.value ?: 0
                // 数据条数为0时不做出反应，搜索框内容设置为1
                if (total <= 0) {
                    etStart?.setText("1")
                    return true
                }
                // 搜索框内容为空，则设置为1
                if (TextUtils.isEmpty(etStart?.text)) {
                    etStart?.setText("1")
                }
                // 搜索框内容<1，则设置为1
                if (NumberUtil.parseInt(etStart?.text.toString()) <= 0) {
                    etStart?.setText("1")
                }
                // 搜索框内容>数据总条数时，将搜索框内容设置为数据总条数
                if (NumberUtil.parseInt(etStart?.text.toString()) > total) {
                    etStart?.setText(total.toString())
                }
                val parseInt = NumberUtil.parseInt(etStart?.text.toString())
                // Converts the 1-based position to the 0-based index that the adapter and the view
                // model use.
                adapter.startIndex = parseInt - 1
                // 更新 startIndex 到 ViewModel
                mCurrentVM.startIndexData.setValue(parseInt - 1)
                // 搜索框内容为1~data总条数时，刷新数据
                refreshLayout?.autoRefresh(0)
                return true
            }
        })
        // Hidden but still taking space until the first count decides between the empty view and
        // the list.
        vEmpty?.visibility = View.INVISIBLE

    }


    /**
     * Registers three observers, then shows the loading dialog and requests the count that starts
     * the first load.
     */
    override fun initData() {
        // 未登录则直接关闭页面
        if (!SecurityAccountState.isLogin()) {
            finish()
            return
        }
        // 注册Action观察者（接收Model层的Action）
        mCurrentVM.mAction.observe(this, Observer { action ->
            when (action.action) {
                "showWaitingDialog" -> {
                    // Action names are plain strings from the view model; unknown names are
                    // ignored.
                    showDialog(action.message as? String)
                }
                "dismissWaitingDialog" -> {
                    hideDialog()
                }
                "showToast" -> {
                    (action.message as? String)?.let { toast(it) }
                }
            }
        })

        // 注册 totalCount 观察者
        mCurrentVM.counts.observe(this, Observer { newTotalCount ->
            if (newTotalCount <= 0) {
                // A zero or negative count ends loading here, shows the empty view and stops
                // load-more.
                hideDialog()
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
                vEmpty?.visibility = View.VISIBLE
                llContent?.visibility = View.GONE
                refreshLayout?.setEnableLoadMore(false)
            } else {
                vEmpty?.visibility = View.GONE
                llContent?.visibility = View.VISIBLE
                // 数据非空时显示导出按钮
                if (SecurityAccountState.isLogin()) {
                    // The export entry appears only while logged in and when there is at least one
                    // record.
                    tbTitle?.setRightTitle(getString(R.string.导出))
                }
            }
            tvTotal?.text = "${getString(R.string.历史记录_总计)}：${newTotalCount}"
            // The adapter receives the total alongside the records it shows.
            adapter.totalCount = newTotalCount
        })

        // 注册recordsList观察者（用于刷新列表）
        mCurrentVM.records.observe(this, Observer { records ->
            llSort?.isEnabled = true
            // Every records result re-enables the controls and closes the dialog and both refresh
            // indicators, whether it is a refresh or a load-more.
            etStart?.isEnabled = true
            hideDialog()
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
            
            Timber.tag("AuditLog").d("记录条数：${records?.size}")
            // 判断是刷新还是加载更多
            val currentPage = mCurrentVM.page.value ?: 0
            // Page 0 means a refresh, so the list is replaced; any later page is appended.
            if (currentPage == 0) {
                // 刷新
                adapter.setData(records ?: arrayListOf())
            } else {
                // 加载更多
                adapter.addData(records ?: arrayListOf())
            }
            // A page shorter than pageSize is treated as the last one. Example: pageSize 20 and 12
            // returned turns load-more off.
            if ((records?.size ?: 0) < mCurrentVM.pageSize) {
                refreshLayout?.setEnableLoadMore(false)
            }
            // Load-more also stops once the adapter holds as many rows as the reported total.
            if (adapter.count >= (mCurrentVM.counts.value ?: 0)) {
                refreshLayout?.setEnableLoadMore(false)
            }
        })
        showDialog(getString(R.string.加载中))
        mCurrentVM.requestCount()
    }

    /**
     * Keeps the typed value from exceeding the current total while the user types.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // 不需要实现
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // 不需要实现
        }

        override fun afterTextChanged(s: Editable?) {
            val total = mCurrentVM.counts.value ?: 0
            if (NumberUtil.parseInt(etStart?.text?.toString()) > total) {
                etStart?.let {
                    // setText calls this watcher again, but the value then equals the total, so it
                    // does not loop.
                    it.setText(total.toString())
                    // Moves the cursor to the end, because setText otherwise puts it at the start.
                    it.setSelection(it.text.length)
                }
            }
        }
    }

    // ==================== 日志导出 ====================

    /**
     * 显示日志导出配置弹窗
     * 已登录：先身份认证，认证通过后显示配置弹窗（每次进入页面需要重新认证）
     * 未登录：直接显示配置弹窗
     */
    private fun showLogExportConfigDialog() {
        // 防止重复点击弹出多个弹窗
        if (isExportDialogShowing) return
        // 已登录但未通过身份认证，先认证
        if (SecurityAccountState.isLogin() && !logExportAuthPassed) {
            // The dialog does not auto-dismiss, so a wrong password keeps it open for another try.
            SecurityIdentityAuthDialog.Builder(this)
                .setTitle(getString(R.string.身份认证_标题))
                .setAutoDismiss(false) // 手动关闭，以便密码错误时不关闭弹窗
                .setCancelable(true)
                .setListener(object : SecurityIdentityAuthDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, password: String) {
                        // 密码校验
                        val currentPassword = SecurityAccountState.getLoginPassword() ?: ""
                        // An empty stored password rejects every input, so export cannot proceed
                        // without a saved login password.
                        if (currentPassword.isEmpty() || password != currentPassword) {
                            // 密码不一致，提示错误
                            toast(R.string.密码错误)
                            return
                        }
                        // The flag lasts for this activity instance, so the recursive call below
                        // skips auth and goes straight to the range dialog.
                        logExportAuthPassed = true
                        dialog?.dismiss()
                        // 认证通过后，递归调用显示导出配置弹窗
                        showLogExportConfigDialog()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
                .show()
            return
        }

        // 显示导出配置弹窗
        val totalCount = mCurrentVM.counts.value ?: 0
        // A missing or non-positive count shows a toast instead of the range dialog.
        if (totalCount <= 0) {
            toast(R.string.日志导出_无记录)
            return
        }
        // Set before showing; the confirm, cancel and dismiss callbacks each clear it, so any
        // close path allows reopening.
        isExportDialogShowing = true
        LogExportConfigDialog.Builder(this)
            .setTotalCount(totalCount)
            .setListener(object : LogExportConfigDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog, startIndex: Int, count: Int) {
                    isExportDialogShowing = false
                    // Passes the total captured when the dialog opened, not a later value.
                    startLogExport(startIndex, count, totalCount)
                }

                override fun onCancel(dialog: BaseDialog) {
                    isExportDialogShowing = false
                }
            })
            .addOnDismissListener(object : BaseDialog.OnDismissListener {
                override fun onDismiss(dialog: BaseDialog?) {
                    isExportDialogShowing = false
                }
            })
            .show()
    }

    /**
     * 开始导出（检查权限后开始）
     *
     * @param startIndex 起始日志号
     * @param count 导出条数
     * @param totalCount 总条数
     */
    private fun startLogExport(startIndex: Int, count: Int, totalCount: Int) {
        // Without storage permission, export starts only from the granted callback; a denial just
        // shows a toast.
        if (!LogExportUtil.hasStoragePermission(this)) {
            XXPermissions.with(this)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(object : OnPermissionCallback {
                    override fun onGranted(
                        permissions: MutableList<String>,
                        all: Boolean
                    ) {
                        doStartLogExport(startIndex, count, totalCount)
                    }

                    override fun onDenied(
                        permissions: MutableList<String>,
                        never: Boolean
                    ) {
                        toast(R.string.缺少读写外部存储权限)
                    }
                })
            return
        }
        doStartLogExport(startIndex, count, totalCount)
    }

    /**
     * 执行日志导出（已通过权限检查）
     *
     * 通过 BatchFetcher 将导出数据获取委托给页面对应的数据源。
     * 审计日志页面通过 SecurityAuditLogUtil 的 requestAuditLogRecords 分批获取数据。
     *
     * @param startIndex 起始日志号
     * @param count 导出条数
     * @param totalCount 总条数
     */
    private fun doStartLogExport(startIndex: Int, count: Int, totalCount: Int) {
        // Cleared for each new export so that a cancel from an earlier run does not stop this one.
        exportCancelled = false

        // 1. 显示进度弹窗（进度 + 放弃按钮均在弹窗内）
        exportProgressDialog = LogExportUtil.showProgressDialog(this, count) {
            exportCancelled = true
        }

        // 2. 构建分批获取策略
        val fetcher = object : LogExportUtil.BatchFetcher {
            override fun fetchBatch(
                batchStart: Int,
                batchCount: Int,
                onResult: (List<String>) -> Unit
            ) {
                // Each batch is fetched from SecurityAuditLogUtil and mapped to one tab-separated
                // line per record.
                SecurityAuditLogUtil.requestAuditLogRecords(batchStart, batchCount) { records ->
                    // 编码记录格式，和表头保持一致（以制表符分隔）
                    val encodedRecords = records.map { record ->
                        "${record.valueDesc()}${record.codeDesc()}\t${record.eventResDesc()}\t${record.time}\t${record.eventSrcDesc()}\t${record.eventUserDesc()}\t${record.eventClassDesc()}"
                    }
                    onResult(encodedRecords)
                }
            }
        }

        // 3. 调用通用导出方法
        LogExportUtil.export(
            context = this,
            logTypeName = getString(R.string.审计日志),
            columnHeaders = listOf(
                getString(R.string.事件),
                getString(R.string.导出表头_事件结果),
                getString(R.string.时间),
                getString(R.string.事件来源),
                getString(R.string.操作用户),
                getString(R.string.事件类型)
            ),
            totalCount = totalCount,
            startIndex = startIndex,
            count = count,
            fetcher = fetcher,
            isCancelled = { exportCancelled },
            onProgress = { current, total ->
                if (!exportCancelled) {
                    // Progress is no longer drawn once the user has cancelled.
                    LogExportUtil.updateProgress(exportProgressDialog, current, total, this)
                }
            },
            onComplete = { success, filePath ->
                exportProgressDialog?.dismiss()
                exportProgressDialog = null
                if (isFinishing || isDestroyed) return@export
                if (success && filePath != null) {
                    // The progress dialog is closed before the finishing check. After that,
                    // success with a path shows the result, a path without success is reported as
                    // cancelled, and no path is reported as a failure.
                    LogExportUtil.showSuccessDialog(this, filePath) { }
                } else if (filePath != null) {
                    toast(R.string.日志导出_取消)
                } else {
                    toast(R.string.日志导出_失败)
                }
            }
        )
    }

    /**
     * No local events are handled on this page.
     */
    override fun dealLocalInfo(event: LocalEventBean) {

    }

    override fun onDestroy() {
        // Marks any running export as cancelled so it stops at its next isCancelled check, and
        // closes the progress dialog before the window goes away.
        exportCancelled = true
        isExportDialogShowing = false
        exportProgressDialog?.dismiss()
        exportProgressDialog = null
        super.onDestroy()
    }
}
