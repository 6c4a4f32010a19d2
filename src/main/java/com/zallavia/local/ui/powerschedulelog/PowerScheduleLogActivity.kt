/*
 * Shows a paged list of power scheduling log records and exports a chosen range of them to a file.
 * initData registers observers on the view model's LiveData (mAction, counts, records) and then
 * asks for the record count. The count drives the empty or content layout, and each batch of
 * records either replaces or extends the adapter's data. An export starts from the title bar's
 * right button and runs a per-visit identity check, a range dialog and a storage permission check
 * before LogExportUtil pulls rows in batches. The export flags and progress dialog are shared
 * between the dialog callbacks, the export lambdas and onDestroy.
 */
package com.zallavia.local.ui.powerschedulelog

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
import com.zallavia.local.util.security.SecurityPowerScheduleLogUtil
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import timber.log.Timber

@Route(path = RouteMrg.LOCAL_POWER_SCHEDULE_LOG)
class PowerScheduleLogActivity : LocalVmActivity<PowerScheduleLogVm>(){

    // ========== UI 相关变量 ==========
    private lateinit var adapter: PowerScheduleLogAdapter
    /**
     * Each view is looked up lazily on first access, so none of them may be touched before the
     * layout from getLayoutId is in place.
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

    // 导出相关变量
    private var exportProgressDialog: BaseDialog? = null
    /**
     * Set by the progress dialog's cancel callback and by onDestroy, reset at the start of each
     * export, and read by the export's isCancelled and onProgress lambdas.
     */
    private var exportCancelled = false
    /**
     * Blocks a second export dialog; it is cleared on confirm, on cancel and on any dismiss.
     */
    private var isExportDialogShowing = false

    // 日志导出认证状态（本次进入页面内有效）
    private var logExportAuthPassed = false

    // ========== 生命周期方法 ==========

    override fun getLayoutId(): Int = R.layout.activity_power_schedule_log

    /**
     * Wires the adapter, title bar, refresh and load-more callbacks, and the start-number box,
     * then keeps the empty view hidden until a count arrives.
     */
    override fun initView() {
        getStatusBarConfig()
                .statusBarDarkFont(false).init()
        // 初始化适配器并设置给 RecyclerView
        adapter = PowerScheduleLogAdapter(this)
        recycleView?.adapter = adapter
        // 标题栏点击监听
        tbTitle?.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(view: View?) {
                finish()
            }
            override fun onTitleClick(view: View?) {}
            override fun onRightClick(view: View?) {
                showLogExportConfigDialog()
            }
        })
        // 下拉刷新监听
        refreshLayout?.setOnRefreshListener {
            // Sorting and start-number input stay disabled while a request is in flight; the
            // records observer turns them back on. Load-more is re-enabled because an earlier
            // short page may have switched it off.
            llSort?.isEnabled = false
            etStart?.isEnabled = false
            refreshLayout?.setEnableLoadMore(true)
            mCurrentVM.requestCount()
        }
        // 加载更多监听
        refreshLayout?.setOnLoadMoreListener {
            llSort?.isEnabled = false
            etStart?.isEnabled = false
            // The page's records arrive through the records observer, which appends them because
            // the page is no longer 0.
            mCurrentVM.loadMore()
        }
        etStart?.addTextChangedListener(textWatcher)
        ClickUtil.applySingleDebouncing(llSort, null)

        // Clamps the typed record number to 1..counts before jumping to it. Example with counts
        // 250: typing 300 becomes 250 (startIndex 249), and an empty entry or 0 becomes 1
        // (startIndex 0). With no records the box is reset to 1 and nothing is reloaded.
        etStart?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                KeyboardUtils.hideSoftInput(etStart!!)
                val counts = mCurrentVM.counts.value ?: 0
                if (counts <= 0) {
                    etStart?.setText("1")
                    return true
                }
                if (TextUtils.isEmpty(etStart?.text)) {
                    etStart?.setText("1")
                }
                if (NumberUtil.parseInt(etStart?.text.toString()) <= 0) {
                    etStart?.setText("1")
                }
                if (NumberUtil.parseInt(etStart?.text.toString()) > counts) {
                    etStart?.setText(counts.toString())
                }
                // The box is 1-based while the adapter and view model take a 0-based index.
                val startIndex = NumberUtil.parseInt(etStart?.text.toString()) - 1
                adapter.startIndex = startIndex
                mCurrentVM.startIndexData.value = startIndex
                // Firing the refresh with no delay runs the refresh listener above, so the count
                // is requested again from the new start.
                refreshLayout?.autoRefresh(0)
                return true
            }
        })

        vEmpty?.visibility = View.INVISIBLE
    }

    override fun initData() {
        // A user who is not logged in leaves before any observer is registered or any request is
        // sent.
        if (!SecurityAccountState.isLogin()) {
            finish()
            return
        }
        // The view model sends UI commands as action strings; a message that is not a String is
        // ignored for toasts and becomes a null text for the waiting dialog.
        mCurrentVM.mAction.observe(this@PowerScheduleLogActivity) { action ->
            when (action.action) {
                "showToast" -> {
                    val msg = action.message
                    if (msg is String) toast(msg)
                }
                "showWaitingDialog" -> {
                    val msg = action.message
                    showDialog(if (msg is String) msg else null)
                }
                "dismissWaitingDialog" -> {
                    hideDialog()
                }
            }
        }
        // A count of zero or less ends every loading indicator, shows the empty view and turns off
        // load-more. A positive count shows the list and adds the export button only for a
        // logged-in user.
        mCurrentVM.counts.observe(this@PowerScheduleLogActivity) { counts ->
            if (counts <= 0) {
                hideDialog()
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
                vEmpty?.visibility = View.VISIBLE
                llContent?.visibility = View.GONE
                refreshLayout?.setEnableLoadMore(false)
            } else {
                vEmpty?.visibility = View.GONE
                llContent?.visibility = View.VISIBLE
                if (SecurityAccountState.isLogin()) {
                    tbTitle?.setRightTitle(getString(R.string.导出))
                }
            }
            tvTotal?.text = getString(R.string.历史记录_总计) + "：" + counts
            // The adapter gets the total as well, alongside the start index set from the editor
            // action.
            adapter.totalCount = counts
        }
        // Every delivery of records ends the loading state and re-enables the sort and
        // start-number controls, whatever the result.
        mCurrentVM.records.observe(this@PowerScheduleLogActivity) { entries ->
            llSort?.isEnabled = true
            etStart?.isEnabled = true
            hideDialog()
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
            Timber.tag("PowerScheduleLog").d("记录条数：${entries?.size}")
            // Page 0 replaces the list and later pages append, so a refresh must reset the page to
            // 0 first.
            if (mCurrentVM.page.value ?: 0 == 0) {
                adapter.setData(entries ?: arrayListOf())
            } else {
                adapter.addData(entries ?: arrayListOf())
            }
            // Load-more is switched off when a page comes back short (for example 13 rows with
            // pageSize 20) or when the adapter already holds the full count.
            if ((entries?.size ?: 0) < mCurrentVM.pageSize) {
                refreshLayout?.setEnableLoadMore(false)
            }
            if (adapter.getCount() >= (mCurrentVM.counts.value ?: 0)) {
                refreshLayout?.setEnableLoadMore(false)
            }
        }
        showDialog(getString(R.string.加载中))
        mCurrentVM.requestCount()
    }

    // ========== 日志导出相关 ==========

    private fun showLogExportConfigDialog() {
        // Returns without action while a config dialog is already open.
        if (isExportDialogShowing) return
        // 需要先认证身份：仅登录态在本次进入页面内未认证时触发
        if (SecurityAccountState.isLogin() && !logExportAuthPassed) {
            // Auto-dismiss is off, so a wrong password leaves the dialog open for another try.
            SecurityIdentityAuthDialog.Builder(this)
                .setTitle(getString(R.string.身份认证_标题))
                .setAutoDismiss(false)
                .setCancelable(true)
                .setListener(object : SecurityIdentityAuthDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, password: String) {
                        // 使用本地登录用户自身口令校验
                        val expectedPassword = SecurityAccountState.getLoginPassword().orEmpty()
                        // An empty stored password rejects every entry.
                        if (expectedPassword.isEmpty() || password != expectedPassword) {
                            toast(R.string.密码错误)
                            return
                        }
                        // The pass lasts for the life of this activity instance. The recursive
                        // call then skips the auth branch and opens the config dialog.
                        logExportAuthPassed = true
                        dialog?.dismiss()
                        // 认证成功后继续弹出导出配置对话框
                        showLogExportConfigDialog()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                }).show()
            return
        }
        // The total is read when the dialog opens and is passed unchanged to the export.
        val totalCount = mCurrentVM.counts.value ?: 0
        if (totalCount <= 0) {
            toast(R.string.日志导出_无记录)
            return
        }
        // 设置导出对话框显示标志，防止重复打开
        isExportDialogShowing = true
        // 显示导出配置对话框
        LogExportConfigDialog.Builder(this)
                .setTotalCount(totalCount)
                .setListener(object : LogExportConfigDialog.OnListener {
                    // Clears the flag itself, then starts the export with the range the user
                    // picked.
                    override fun onConfirm(dialog: BaseDialog, startIndex: Int, count: Int) {
                        isExportDialogShowing = false
                        startLogExport(startIndex, count, totalCount)
                    }
                    override fun onCancel(dialog: BaseDialog) {
                        isExportDialogShowing = false
                    }
                })
                // 添加对话框消失监听，确保在任何情况下（包括点击外部、按返回键等）都能重置标志
                .addOnDismissListener(object : BaseDialog.OnDismissListener {
                    // Also covers outside taps and the back key, which reach neither onConfirm nor
                    // onCancel.
                    override fun onDismiss(dialog: BaseDialog?) {
                        isExportDialogShowing = false
                    }
                })
                .show()
    }

    /**
     * Requests the storage permission only when LogExportUtil reports it missing. Granting it
     * continues the export, while denial only shows a toast.
     */
    private fun startLogExport(startIndex: Int, count: Int, totalCount: Int) {
        // 检查存储权限，统一走 LogExportUtil，仅在无权限时发起一次请求
        if (!LogExportUtil.hasStoragePermission(this)) {
            XXPermissions.with(this)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        doStartLogExport(startIndex, count, totalCount)
                    }
                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        toast(R.string.缺少读写外部存储权限)
                    }
                })
            return
        }
        doStartLogExport(startIndex, count, totalCount)
    }

    /**
     * Resets the cancel flag, opens a progress dialog sized to count, and hands a batch fetcher to
     * LogExportUtil.export.
     */
    private fun doStartLogExport(startIndex: Int, count: Int, totalCount: Int) {
        // 重置取消标志
        exportCancelled = false
        // 显示进度对话框
        exportProgressDialog = LogExportUtil.showProgressDialog(this, count) {
            // Cancelling from the progress dialog only sets the flag; the export sees it through
            // isCancelled.
            exportCancelled = true
        }
        // 分批获取数据
        val dataSourceProvider = object : LogExportUtil.BatchFetcher {
            // Each record becomes one tab-separated line with seven fields, in the same order as
            // the seven column headers passed to export.
            override fun fetchBatch(batchStart: Int, batchCount: Int, onResult: (List<String>) -> Unit) {
                SecurityPowerScheduleLogUtil.requestPowerScheduleLogRecords(batchStart, batchCount) { entries ->
                    val dataLines = entries.map { row ->
                        "${row.codeDesc()}\t${row.valueDesc()}\t${row.eventResDesc()}\t${row.time}\t${row.eventSrcDesc()}\t${row.eventUserDesc()}\t${row.eventClassDesc()}"
                    }
                    onResult(dataLines)
                }
            }
        }

        LogExportUtil.export(
            context = this,
            logTypeName = getString(R.string.历史记录_功率调度日志),
            columnHeaders = listOf(
                getString(R.string.导出表头_记录编号),
                getString(R.string.设置值),
                getString(R.string.导出表头_事件结果),
                getString(R.string.时间),
                getString(R.string.事件来源),
                getString(R.string.操作用户),
                getString(R.string.事件类型)
            ),
            totalCount = totalCount,
            startIndex = startIndex,
            count = count,
            fetcher = dataSourceProvider,
            isCancelled = { exportCancelled },
            onProgress = { current, total ->
                if (!exportCancelled) {
                    // Progress updates stop once the export has been cancelled.
                    LogExportUtil.updateProgress(exportProgressDialog, current, total, this)
                }
            },
            onComplete = { success, filePath ->
                // 关闭进度对话框
                exportProgressDialog?.dismiss()
                exportProgressDialog = null
                // 检查Activity是否还存在
                if (isFinishing || isDestroyed) return@export
                if (success && filePath != null) {
                    // Success with a path shows the success dialog. A path without success is
                    // reported as cancelled, and no path at all as a failure.
                    LogExportUtil.showSuccessDialog(this, filePath) {}
                } else if (filePath != null) {
                    toast(R.string.日志导出_取消)
                } else {
                    toast(R.string.日志导出_失败)
                }
            }
        )
    }

    // ========== 生命周期方法（续） ==========

    override fun onDestroy() {
        // 取消导出，关闭对话框
        exportCancelled = true
        // Marks any running export as cancelled, so isCancelled returns true from here on, and
        // closes its progress dialog before the activity goes away.
        isExportDialogShowing = false
        exportProgressDialog?.dismiss()
        exportProgressDialog = null
        super.onDestroy()
    }

    // ========== 其他 ==========

    override fun dealLocalInfo(event: LocalEventBean) {

    }

    /**
     * Only caps the typed number at the current count; the lower bound and empty text are handled
     * on the editor action.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
            var counts = mCurrentVM.counts.value ?: 0
            if (NumberUtil.parseInt(etStart?.text?.toString()) > counts) {
                // Example with counts 120: typing 1205 becomes 120 and the cursor moves to the
                // end. Calling setText runs this watcher again, but 120 is not above the count, so
                // it stops there.
                etStart?.setText(counts.toString())
                val text = etStart?.text
                if (text != null) {
                    etStart?.setSelection(text.length)
                }
            }
        }
    }

}
