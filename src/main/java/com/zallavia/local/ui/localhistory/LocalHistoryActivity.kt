/*
 * Shows a paged list of locally stored history records for the record type passed in the launching
 * intent. The user can set a start position, flip the sort order, refresh, load more pages, and
 * export a chosen range. Data flows through LiveData on LocalHistoryVm: requestCount fills counts,
 * then pages arrive in records and are pushed into RecordAdapter. startIndexData and isReverse are
 * shared by the screen, the adapter and the view model. The adapter is created in initView and
 * read in initData, so initView has to run first or the lateinit access throws. Export runs
 * through LogExportUtil, which pulls batches through a fetcher wired to the view model's
 * exportCallback.
 */
package com.zallavia.local.ui.localhistory

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.LogExportConfigDialog
import com.hjq.demo.ui.dialog.TipsDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.changewifi.module.LocalHistoryVm
import com.zallavia.local.ui.localhistory.adapter.RecordAdapter
import com.zallavia.local.ui.localhistory.util.history.bean.RecordBean
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordBean
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordType
import com.zallavia.local.util.security.LogExportUtil
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import timber.log.Timber

/**
 * Registered with ARouter under RouteMrg.LOCAL_HISTORY, so it is opened by that path rather than
 * by class.
 */
@Route(path = RouteMrg.LOCAL_HISTORY)
class LocalHistoryActivity : LocalVmActivity<LocalHistoryVm>() {

    /**
     * Views are looked up lazily on first access, which must come after the layout from
     * getLayoutId is set; they stay nullable because findViewById returns null for an id missing
     * from the layout.
     */
    val recycleView: RecyclerView? by lazy { findViewById(R.id.recycleView) }
    val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.refreshLayout) }
    val etStart: EditText? by lazy { findViewById(R.id.etStart) }
    val tvTotal: TextView? by lazy { findViewById(R.id.tvTotal) }
    val llSort: LinearLayout? by lazy { findViewById(R.id.llSort) }
    val tvSort: TextView? by lazy { findViewById(R.id.tvSort) }
    val ivSort: ImageView? by lazy { findViewById(R.id.ivSort) }
    val vEmpty: View? by lazy { findViewById(R.id.vEmpty) }
    val llContent: LinearLayout? by lazy { findViewById(R.id.llContent) }

    lateinit var adapter: RecordAdapter
    /**
     * Taken from the "record" intent extra in initData; if it is absent or not a LocalRecordBean,
     * the activity finishes.
     */
    var recordBean: LocalRecordBean? = null

    /** 日志导出相关状态 */
    private var exportProgressDialog: BaseDialog? = null
    /**
     * Set by the progress dialog's cancel action and by onDestroy; LogExportUtil polls it through
     * isCancelled, and onProgress stops updating the dialog once it is true.
     */
    private var exportCancelled: Boolean = false
    /**
     * Stops a second export config dialog from opening; it is cleared on confirm, cancel and
     * dismiss.
     */
    private var isExportDialogShowing: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_local_history
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        statusBarConfig.statusBarDarkFont(false).init()
        adapter = RecordAdapter(this)
        recycleView?.adapter = adapter
        // Sort and start-index controls stay disabled until the records observer re-enables them.
        // Load more is turned back on because an earlier short or trimmed page may have disabled
        // it.
        refreshLayout?.setOnRefreshListener {
            llSort?.isEnabled = false
            etStart?.isEnabled = false
            refreshLayout?.setEnableLoadMore(true)
            mCurrentVM.requestCount()
        }
        refreshLayout?.setOnLoadMoreListener {
            llSort?.isEnabled = false
            etStart?.isEnabled = false
            mCurrentVM.requestRecordMore()
        }

        etStart?.addTextChangedListener(textWatcher)
        // Only acts when there are records. Switching to reverse starts from the last record, so
        // with counts 25 the field shows "25" and startIndex becomes 24. Switching back to forward
        // shows "1" with startIndex 0.
        ClickUtil.applySingleDebouncing(llSort) {
            if ((mCurrentVM.counts.value ?: 0) > 0) {
                val isReverse = mCurrentVM.isReverse.value ?: false
                val toggledReverse = isReverse.not()
                if (isReverse.not()) {
                    tvSort?.text = getString(R.string.历史记录_倒序)
                    ivSort?.setImageResource(R.drawable.icon_bdq_shengxu)
                    etStart?.setText("${mCurrentVM.counts.value!!}")
                    val startindex = (mCurrentVM.counts.value ?: 0) - 1
                    adapter.startIndex = startindex
                    mCurrentVM.startIndexData.value = startindex
                } else {
                    tvSort?.text = getString(R.string.历史记录_正序)
                    ivSort?.setImageResource(R.drawable.icon_bdq_jiangxu)
                    etStart?.setText("1")
                    adapter.startIndex = 0
                    mCurrentVM.startIndexData.value = 0
                }
                // The new order is applied after the branch so both sides agree. autoRefresh(0)
                // then runs the refresh listener above, which calls requestCount.
                adapter.isReverse = toggledReverse
                mCurrentVM.isReverse.value = toggledReverse
                refreshLayout?.autoRefresh(0)
            }
        }

        // Clamps the typed start position to 1..counts before converting it to a zero-based index.
        // With counts 25, "40" becomes "25" and index 24, while empty or "0" becomes "1" and index
        // 0. With no records it only resets the field. Returning true consumes the editor action.
        etStart?.setOnEditorActionListener { v, actionId, event ->
            KeyboardUtils.hideSoftInput(etStart!!)
            if ((mCurrentVM.counts.value ?: 0) > 0) {
                if (TextUtils.isEmpty(etStart?.text)) etStart?.setText("1")
                if (NumberUtil.parseInt(etStart?.text.toString()) <= 0) etStart?.setText("1")
                if ((etStart?.text.toString()).toInt() > (mCurrentVM.counts.value ?: 1)) etStart?.setText(
                    "${mCurrentVM.counts.value ?: 1}"
                )
                val startindex = NumberUtil.parseInt(etStart?.text.toString()) - 1
                adapter.startIndex = startindex//开始记录位置（统计需要的是index=0,所以需要-1）
                mCurrentVM.startIndexData.value = startindex
                refreshLayout?.autoRefresh(0)
            } else {
                etStart?.setText("1")
            }
            true
        }
        // Kept invisible until the counts observer decides between the empty view and the content.
        vEmpty?.visibility = View.INVISIBLE
    }

    private fun showStartIndexDialog() {
        InputDialog.Builder(this)
            // 标题可以不用填写
            .setTitle(R.string.历史记录_开始位置)
            // 确定按钮文本
            .setConfirm(getString(R.string.弹窗_确定))
            // 设置 null 表示不显示取消按钮
            .setCancel(getString(R.string.弹窗_取消))
            // 内容输入正则表达式过滤
            .setInputRegex("^[0-9]*$")
            // 设置对话框固定宽度
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : InputDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    val sIndex = NumberUtil.parseInt(content)
                    mCurrentVM.startIndexData.value = sIndex
                    etStart?.setText("${getString(R.string.历史记录_从)}:${sIndex}")
                    refreshLayout?.autoRefresh(0)
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .show()
    }

    private fun showTipDialog(tip: String) {
        // 提示弹窗
        TipsDialog.Builder(this)
            .setIcon(TipsDialog.ICON_WARNING)
            // 内容必须要填写
            .setMessage(tip)
            .show()
    }

    /**
     * Missing record data ends the activity before any observer is attached or any request is
     * sent.
     */
    override fun initData() {
        if (intent.hasExtra("record")) {
            recordBean = intent.getSerializableExtra("record") as? LocalRecordBean
            refreshTitleLayout()
        }
        if (recordBean == null) {
            finish()
            return
        }

        adapter.setLocalRecord(recordBean)

        // Maps the view model's action strings onto the waiting dialog; other action names are
        // ignored.
        mCurrentVM.mAction.observe(this) { action ->
            when (action.action) {
                "showWaitingDialog" -> showDialog()
                "dismissWaitingDialog" -> hideDialog()
            }
        }

        // A count of zero or below shows the empty view, stops both spinners and disables load
        // more. A positive count shows the content and, for a logged-in account, the right-hand
        // export action handled by onRightClick. The total label and adapter.totalCount are
        // updated in every case.
        mCurrentVM.counts.observe(this) {
            when {
                it <= 0 -> {
                    //无数据
                    hideDialog()
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                    vEmpty?.visibility = View.VISIBLE
                    llContent?.visibility = View.GONE
                    refreshLayout?.setEnableLoadMore(false)
                }

                else -> {
                    vEmpty?.visibility = View.GONE
                    llContent?.visibility = View.VISIBLE
                    if (SecurityAccountState.isLogin()) setRightTitle(R.string.导出)
                }
            }
            tvTotal?.text = "${getString(R.string.历史记录_总计)}：$it"
            adapter.totalCount = it
        }

        // Every delivered page re-enables the controls disabled by the refresh and load-more
        // listeners. A page with fewer than 10 items is taken as the last one.
        mCurrentVM.records.observe(this) {
            llSort?.isEnabled = true
            etStart?.isEnabled = true
            hideDialog()
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()

            Timber.tag("History_Data").d("记录长度：" + it?.size.toString())
            //不足10条，没有加载更多了
            if ((it?.size ?: 0) < 10) {
                refreshLayout?.setEnableLoadMore(false)
            }
            //第一页特殊处理
            val page = mCurrentVM.page.value ?: 0
            // Page 0 replaces the adapter contents; later pages append to them.
            if (page == 0) {
                //倒序时只保留起始位置之前的记录
                if (mCurrentVM.isReverse.value ?: false) {
                    // In reverse order only the records from startIndex down to the first are
                    // shown, which is startIndex + 1 items. With startIndex 4 and a 10-item page,
                    // 4 - 10 < 0, so items 0..4 are kept and load more stops.
                    val startIndex = mCurrentVM.startIndexData.value ?: 0
                    if (startIndex - (it?.size ?: 0) < 0) {
                        refreshLayout?.setEnableLoadMore(false)
                        var index = 0
                        val currentList = mutableListOf<RecordBean>()
                        it?.forEach { ite ->
                            if (startIndex - index >= 0) {
                                currentList.add(ite)
                            }
                            index++
                        }
                        adapter.setData(currentList)
                        return@observe
                    }
                }
                adapter.setData(it)
            } else {
                adapter.notifyItemChanged(adapter.count - 1)
                //倒序时只保留起始位置之前的记录
                if (mCurrentVM.isReverse.value ?: false) {
                    val startIndex = mCurrentVM.startIndexData.value ?: 0
                    // For later pages the remaining allowance is startIndex - adapter.count. With
                    // startIndex 24, 20 rows shown and a 10-item page, 4 - index >= 0 keeps 5
                    // items, reaching 25 = startIndex + 1 in total.
                    if (startIndex - adapter.count - (it?.size ?: 0) < 0) {
                        refreshLayout?.setEnableLoadMore(false)
                        var index = 0
                        val currentList = mutableListOf<RecordBean>()
                        it?.forEach { ite ->
                            if (startIndex - adapter.count - index >= 0) {
                                currentList.add(ite)
                            }
                            index++
                        }
                        adapter.addData(currentList)
                        return@observe
                    }
                }
                adapter.addData(it)
            }

            //加载完所有数据
            val allcount = adapter.count
            if (allcount == mCurrentVM.counts.value) {
                refreshLayout?.setEnableLoadMore(false)
            }
        }
        // The view model receives the record type before requestCount, which starts the
        // counts-then-records sequence handled by the observers above.
        mCurrentVM.initData(recordBean!!)
        showDialog()
        mCurrentVM.requestCount()
    }

    /**
     * Types not matched here leave the title unchanged.
     */
    private fun refreshTitleLayout() {
        recordBean?.let {
            when (it.record) {
                LocalRecordType.GRIDTYPE -> setTitle(getString(R.string.历史记录_并脱网记录))
                LocalRecordType.ALARMTYPE -> setTitle(getString(R.string.历史记录_历史故障))
                LocalRecordType.USERLOGERTYPE -> setTitle(getString(R.string.历史记录_用户日志))
                LocalRecordType.POWERTYPER -> setTitle(getString(R.string.历史记录_功率调度日志))
            }
        }
    }

    override fun onRightClick(view: View) {
        showLogExportConfigDialog()
    }

    /** 获取日志类型名称 */
    private fun getLogTypeName(): String {
        return when (recordBean?.record) {
            LocalRecordType.GRIDTYPE -> getString(R.string.历史记录_并脱网记录)
            LocalRecordType.ALARMTYPE -> getString(R.string.历史记录_历史故障)
            LocalRecordType.USERLOGERTYPE -> getString(R.string.历史记录_用户日志)
            LocalRecordType.POWERTYPER -> getString(R.string.历史记录_功率调度日志)
            else -> "Log"
        }
    }

    /** 显示日志导出配置对话框 */
    private fun showLogExportConfigDialog() {
        // Returns early while a config dialog is already open, and shows a toast instead of a
        // dialog when there is nothing to export.
        if (isExportDialogShowing) return
        val totalCount = mCurrentVM.counts.value ?: 0
        if (totalCount <= 0) {
            toast(R.string.日志导出_无记录)
            return
        }
        isExportDialogShowing = true
        LogExportConfigDialog.Builder(this)
            .setTotalCount(totalCount)
            .setListener(object : LogExportConfigDialog.OnListener {
                // The flag is cleared before export starts. The dismiss listener also clears it,
                // so closing the dialog any other way does not block later attempts.
                override fun onConfirm(dialog: BaseDialog, startIndex: Int, count: Int) {
                    isExportDialogShowing = false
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

    /** 开始日志导出流程 */
    private fun startLogExport(startIndex: Int, count: Int, totalCount: Int) {
        // Without storage permission, export continues only from the grant callback. The return
        // prevents a second start on this path.
        if (!LogExportUtil.hasStoragePermission(this)) {
            XXPermissions.with(this)
                .permission(
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, all: Boolean) {
                        doStartLogExport(startIndex, count, totalCount)
                    }

                    override fun onDenied(permissions: List<String>, never: Boolean) {
                        toast(R.string.缺少读写外部存储权限)
                    }
                })
            return
        }
        doStartLogExport(startIndex, count, totalCount)
    }

    /** 实际执行导出 */
    private fun doStartLogExport(startIndex: Int, count: Int, totalCount: Int) {
        // The cancel flag is reset for each run; the progress dialog's cancel action flips it
        // back.
        exportCancelled = false
        exportProgressDialog = LogExportUtil.showProgressDialog(this, count) {
            exportCancelled = true
        }

        // The view model holds a single exportCallback, so each fetchBatch call replaces the
        // previous one before requesting its batch. Each record becomes title, then a tab and the
        // content only when the content is non-empty, then a tab and the time. For example, title
        // "A" with empty content and time "T" gives "A\tT". Null records yield an empty list.
        val fetcher = object : LogExportUtil.BatchFetcher {
            override fun fetchBatch(
                batchStart: Int,
                batchCount: Int,
                onResult: (List<String>) -> Unit
            ) {
                mCurrentVM.exportCallback = { records ->
                    val dataLines = records?.map { record ->
                        buildString {
                            append(record.title)
                            if (record.content.isNullOrEmpty().not()) {
                                append("\t")
                                append(record.content)
                            }
                            append("\t")
                            append(record.time)
                        }
                    }
                    onResult(dataLines ?: emptyList())
                }
                mCurrentVM.requestExportBatch(batchStart, batchCount)
            }
        }

        // The export is given the range chosen in the dialog, the total count for context, and the
        // cancel flag through isCancelled.
        LogExportUtil.export(
            context = this,
            logTypeName = getLogTypeName(),
            columnHeaders = listOf(getString(R.string.标题), getString(R.string.内容), getString(R.string.时间)),
            totalCount = totalCount,
            startIndex = startIndex,
            count = count,
            fetcher = fetcher,
            isCancelled = { exportCancelled },
            onProgress = { current, total ->
                if (!exportCancelled) {
                    LogExportUtil.updateProgress(exportProgressDialog, current, total, this)
                }
            },
            onComplete = { success, file ->
                exportProgressDialog?.dismiss()
                exportProgressDialog = null
                mCurrentVM.exportCallback = null

                if (isFinishing || isDestroyed) return@export

                when {
                    // This runs only after the dialog and callback are cleared and the activity is
                    // still alive. A successful run with a file shows the success dialog. A file
                    // without success is treated as a cancelled partial export, and no file means
                    // failure.
                    success && file != null -> {
                        LogExportUtil.showSuccessDialog(this, file) {}
                    }
                    file != null -> {
                        // 已取消：有部分文件
                        toast(R.string.日志导出_取消)
                    }
                    else -> {
                        // 失败
                        toast(R.string.日志导出_失败)
                    }
                }
            }
        )
    }

    /**
     * Local events are handed to the view model's dealWifiInfo unchanged.
     */
    override fun dealLocalInfo(event: LocalEventBean) {
        mCurrentVM.dealWifiInfo(event)
    }

    /**
     * Marking the export cancelled stops LogExportUtil's polling loop. Detaching exportCallback
     * and dismissing the progress dialog keeps later results from reaching the destroyed activity.
     */
    override fun onDestroy() {
        etStart?.removeTextChangedListener(textWatcher)
        exportCancelled = true
        isExportDialogShowing = false
        mCurrentVM.exportCallback = null
        exportProgressDialog?.dismiss()
        exportProgressDialog = null
        super.onDestroy()
    }

    /**
     * Caps typed values at counts and moves the cursor to the end, so with counts 25 typing "300"
     * becomes "25". The setText call re-enters afterTextChanged, but the value then equals counts,
     * so it does not loop. Values of zero or below are corrected only by the editor action
     * handler.
     */
    val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(s: Editable?) {
            val counts = mCurrentVM.counts.value ?: 0
            val input = etStart?.text?.toString()
            if (NumberUtil.parseInt(input) > counts) {
                etStart?.setText(counts.toString())
                etStart?.setSelection(etStart?.text?.length ?: 0)
            }
        }
    }
}
