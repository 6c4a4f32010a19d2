/*
 * Shows a paged list of security user log records with a jump-to-position field, and exports a
 * chosen range of them to a file. initData first checks the login state, then observes the view
 * model's action, count and record LiveData, and finally asks for the count. Pull-to-refresh asks
 * for the count again, and load-more asks for the next page. The records observer replaces the
 * list on page 0 and appends on later pages. Export goes from the title's right button to a
 * one-time password check, then a range dialog and a storage permission request, and finally a
 * batched export that shares the exportCancelled flag with the progress dialog and onDestroy.
 */
package com.zallavia.local.ui.securityuserlog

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
import com.zallavia.local.util.security.SecurityUserLogUtil
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import timber.log.Timber

@Route(path = RouteMrg.LOCAL_SECURITY_USER_LOG)
class SecurityUserLogActivity : LocalVmActivity<SecurityUserLogVm>() {

    /**
     * Assigned in initView. The observers registered in initData also use it, so they depend on
     * initView having run first.
     */
    private lateinit var adapter: SecurityUserLogAdapter

    /**
     * Each view is looked up lazily and is nullable, so every use goes through ?. and a missing
     * view is silently skipped.
     */
    val tbTitle: MyTitleBar? by lazy { findViewById(R.id.tb_title) }
    val recycleView: RecyclerView? by lazy { findViewById(R.id.recycleView) }
    val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.refreshLayout) }
    val etStart: EditText? by lazy { findViewById(R.id.etStart) }
    val tvTotal: TextView? by lazy { findViewById(R.id.tvTotal) }
    val llSort: LinearLayout? by lazy { findViewById(R.id.llSort) }
    val tvSort: TextView? by lazy { findViewById(R.id.tvSort) }
    val ivSort: ImageView? by lazy { findViewById(R.id.ivSort) }
    val vEmpty: View? by lazy { findViewById(R.id.vEmpty) }
    val llContent: LinearLayout? by lazy { findViewById(R.id.llContent) }

    override fun getLayoutId() = R.layout.activity_security_user_log

    override fun initView() {
        statusBarConfig.statusBarDarkFont(false).init()
        adapter = SecurityUserLogAdapter(this)
        recycleView?.adapter = adapter
        tbTitle?.setOnTitleBarListener(object : OnTitleBarListener{
            override fun onLeftClick(view: View?) {
                finish()
            }

            override fun onTitleClick(view: View?) {
            }

            override fun onRightClick(view: View?) {
                showLogExportConfigDialog()
            }

        })
        // Disables sorting and the jump field until the records observer enables them again. It
        // also turns load-more back on, because a short page or an empty count may have switched
        // it off earlier.
        refreshLayout?.setOnRefreshListener {
            llSort?.isEnabled = false
            etStart?.isEnabled = false
            refreshLayout?.setEnableLoadMore(true)
            mCurrentVM.requestCount()
        }
        refreshLayout?.setOnLoadMoreListener {
            llSort?.isEnabled = false
            etStart?.isEnabled = false
            mCurrentVM.loadMore()
        }
        etStart?.addTextChangedListener(textWatcher)
        ClickUtil.applySingleDebouncing(llSort, null)
        // Clamps the typed position to 1..counts, converts it to a zero-based index, and stores it
        // in both the adapter and the view model before refreshing. For example, with counts 50, a
        // typed 80 becomes "50" and index 49, and a typed 0 becomes "1" and index 0. With no
        // records, the field is reset to "1" and nothing is reloaded.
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
                val index = NumberUtil.parseInt(etStart?.text.toString()) - 1
                adapter.startIndex = index
                mCurrentVM.startIndexData.value = index
                // Starts the refresh path set up above, so the sort and field lock and the count
                // request run again.
                refreshLayout?.autoRefresh(0)
                return true
            }
        })
        // Stays hidden until the count observer decides between the empty view and the list.
        vEmpty?.visibility = View.INVISIBLE
    }

    override fun initData() {
        // Finishing here returns before any observer is registered, so no request is ever sent.
        if (!SecurityAccountState.isLogin()) {
            finish()
            return
        }

        mCurrentVM.mAction.observe(this) { action ->
            when (action.action) {
                "showWaitingDialog" -> showDialog(action.message as? String)
                "dismissWaitingDialog" -> hideDialog()
                "showToast" -> (action.message as? String)?.let { toast(it) }
            }
        }

        // A count of zero or less closes every loading indicator itself and shows the empty view.
        // The Export title is set only when records exist and the user is logged in.
        mCurrentVM.counts.observe(this) { size ->
            if (size <= 0) {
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
            tvTotal?.text = getString(R.string.历史记录_总计) + "：$size"
            // The total is shown as text and also given to the adapter, together with the start
            // index set from the jump field.
            adapter.totalCount = size
        }

        // Page 0 replaces the list and later pages append to it. Load-more is switched off on a
        // short page or once the adapter holds the full count. For example, with pageSize 20 and
        // 40 records, the second full page brings the count to 40 and stops paging.
        mCurrentVM.records.observe(this){ list ->
            llSort?.isEnabled = true
            etStart?.isEnabled = true
            hideDialog()
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
            Timber.tag("SecurityUserLog").d("记录条数：" + list?.size)
            if ((mCurrentVM.page.value ?: 0) == 0) {
                adapter.setData(list ?: arrayListOf())
            } else {
                adapter.addData(list ?: arrayListOf())
            }
            if ((list?.size ?: 0) < mCurrentVM.pageSize) {
                refreshLayout?.setEnableLoadMore(false)
            }
            if (adapter.getCount() >= (mCurrentVM.counts.value ?: 0)) {
                refreshLayout?.setEnableLoadMore(false)
            }
        }
        // Closed by the records observer, or by the count observer when there are no records.
        showDialog(getString(R.string.加载中))
        mCurrentVM.requestCount()
    }

    // ── 导出 ──────────────────────────────────────────────────────────────────

    private var logExportAuthPassed = false
    /**
     * Blocks a second range dialog. Confirm, cancel, dismiss and onDestroy each clear it.
     */
    private var isExportDialogShowing = false
    private var exportProgressDialog: BaseDialog? = null
    /**
     * Read through the lambda given to export. The progress dialog's cancel action and onDestroy
     * set it.
     */
    private var exportCancelled = false

    /**
     * Runs in two stages while logged in. The first call shows the password dialog. A correct
     * password sets logExportAuthPassed and calls this method again, which now goes straight to
     * the range dialog. An empty stored password rejects every input. Because autoDismiss is
     * false, a wrong password leaves the dialog open with a toast.
     */
    private fun showLogExportConfigDialog() {
        if (isExportDialogShowing) return
        if (SecurityAccountState.isLogin() && !logExportAuthPassed) {
            SecurityIdentityAuthDialog.Builder(this)
                .setTitle(getString(R.string.身份认证_标题))
                .setAutoDismiss(false)
                .setCancelable(true)
                .setListener(object : SecurityIdentityAuthDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, password: String) {
                        val correct = SecurityAccountState.getLoginPassword() ?: ""
                        if (correct.isEmpty() || password != correct) {
                            toast(R.string.密码错误)
                            return
                        }
                        logExportAuthPassed = true
                        dialog?.dismiss()
                        showLogExportConfigDialog()
                    }

                    override fun onCancel(dialog: BaseDialog?) { dialog?.dismiss() }
                })
                .show()
            return
        }
        // The total is read when the dialog opens and passed unchanged through to the export.
        val totalCount = mCurrentVM.counts.value ?: 0
        if (totalCount <= 0) { toast(R.string.日志导出_无记录); return }
        isExportDialogShowing = true
        LogExportConfigDialog.Builder(this)
            .setTotalCount(totalCount)
            .setListener(object : LogExportConfigDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog, startIndex: Int, count: Int) {
                    isExportDialogShowing = false
                    startLogExport(startIndex, count, totalCount)
                }
                override fun onCancel(dialog: BaseDialog) { isExportDialogShowing = false }
            })
            .addOnDismissListener(object : BaseDialog.OnDismissListener {
                override fun onDismiss(dialog: BaseDialog?) { isExportDialogShowing = false }
            })
            .show()
    }

    private fun startLogExport(startIndex: Int, count: Int, totalCount: Int) {
        // Without storage permission the export is deferred to the grant callback, and a denial
        // only shows a toast.
        if (!LogExportUtil.hasStoragePermission(this)) {
            XXPermissions.with(this).permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String?>, all: Boolean) = doStartLogExport(startIndex, count, totalCount)
                    override fun onDenied(permissions: MutableList<String?>, never: Boolean) = toast(R.string.缺少读写外部存储权限)
                })
            return
        }
        doStartLogExport(startIndex, count, totalCount)
    }

    /**
     * Resets the cancel flag before each run, so a cancel from an earlier export does not stop
     * this one. Records are fetched in batches through the fetcher rather than taken from the
     * adapter, so the export range can go beyond the pages already loaded.
     */
    private fun doStartLogExport(startIndex: Int, count: Int, totalCount: Int) {
        exportCancelled = false
        exportProgressDialog = LogExportUtil.showProgressDialog(this, count) { exportCancelled = true }
        // Each record becomes one tab-separated row, in header order
        val fetcher = object : LogExportUtil.BatchFetcher {
            override fun fetchBatch(batchStart: Int, batchCount: Int, onResult: (List<String>) -> Unit) {
                SecurityUserLogUtil.requestUserLogRecords(batchStart, batchCount) { list ->
                    onResult(list.map { bean ->
                        bean.codeDesc() + "\t" + bean.valueDesc() + "\t" + bean.eventResDesc() + "\t" +
                        bean.time + "\t" + bean.eventSrcDesc() + "\t" + bean.eventUserDesc() + "\t" + bean.eventClassDesc()
                    })
                }
            }
        }
        val headers = listOf(
            getString(R.string.导出表头_记录编号),
            getString(R.string.设置值),
            getString(R.string.导出表头_事件结果),
            getString(R.string.时间),
            getString(R.string.事件来源),
            getString(R.string.操作用户),
            getString(R.string.事件类型)
        )
        // The localized history title is used as the file name.
        val fileName = getString(R.string.历史记录_用户日志)
        LogExportUtil.export(
            this,
            fileName,
            headers,
            totalCount,
            startIndex,
            count,
            fetcher,
            { exportCancelled },
            { done, total -> if (!exportCancelled) LogExportUtil.updateProgress(exportProgressDialog, done, total, this) },
            { success, file ->
                exportProgressDialog?.dismiss(); exportProgressDialog = null
                // Once the activity is finishing or destroyed, no dialog or toast is shown. The
                // progress dialog has already been dismissed above.
                if (isFinishing || isDestroyed) return@export
                // Success with a file opens the success dialog. A file without success is reported
                // as cancelled, and no file at all as a failure.
                when {
                    success && file != null -> LogExportUtil.showSuccessDialog(this, file) {}
                    file != null -> toast(R.string.日志导出_取消)
                    else -> toast(R.string.日志导出_失败)
                }
            }
        )
    }

    override fun onDestroy() {
        // Setting the flag makes the cancellation check passed to export report true, and it also
        // stops progress updates.
        exportCancelled = true; isExportDialogShowing = false
        exportProgressDialog?.dismiss(); exportProgressDialog = null
        super.onDestroy()
    }

    override fun dealLocalInfo(event: LocalEventBean) {
    }

    /**
     * Caps typed input at the current count while the user types. The lower bound is applied only
     * when the editor action fires.
     */
    private val textWatcher = object : TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Writing the capped value starts this callback again, but the new text equals counts,
            // so it does not loop. For example, with counts 100, a typed 120 becomes "100" with
            // the cursor at the end.
            val counts = mCurrentVM.counts.value ?: 0
            if (NumberUtil.parseInt(etStart?.text?.toString()) > counts) {
                etStart?.let {
                    it.setText(counts.toString())
                    it.setSelection(it.text.length)
                }
            }
        }

    }
}
