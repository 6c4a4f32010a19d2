/*
 * Shows a paged list of collectors (gateways) that can be searched, filtered, created, deleted and
 * authorized to an agent, one at a time or in batch. Search text, the filter dialog,
 * pull-to-refresh and load-more all go through refreshData, which sends the current criteria to
 * mCurrentVM.listGateway. Results come back through the gatewayInfos observer, which replaces or
 * appends rows depending on mCurrentVM.page. Outcomes of create, delete and bind come back through
 * the action observer, which reloads the list. pendingBindItems is shared state: item clicks and
 * the batch button write it, and the action, agent and delete dialogs read it, so it must be set
 * before those dialogs are shown.
 */
package com.zallavia.main.ui.homeagent.operation

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.operation.adapter.CollectAuthorizeAdapter
import com.zallavia.main.ui.homeagent.operation.bean.ListGatewayOutput
import com.zallavia.main.ui.homeagent.operation.dialog.CollectAuthorizeActionDialog
import com.zallavia.main.ui.homeagent.operation.dialog.CollectAuthorizeAddDialog
import com.zallavia.main.ui.homeagent.operation.dialog.CollectAuthorizeAgentDialog
import com.zallavia.main.ui.homeagent.operation.dialog.CollectAuthorizeFilterDialog
import com.zallavia.main.ui.homeagent.operation.module.CollectAuthorizeVm
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * desc   : 采集器授权管理页
 */
class CollectAuthorizeActivity : AppVmActivity<CollectAuthorizeVm>() {

    /**
     * Each view is looked up on first access and then cached; the nullable types mean every use
     * goes through ?. and a missing id makes that use do nothing.
     */
    val srlCollect : SmartRefreshLayout?   by lazy { findViewById(R.id.srlCollect) }
    val tbTitle : MyTitleBar?   by lazy { findViewById(R.id.tb_collect_authorize_title) }
    val rvCollectList : RecyclerView?   by lazy { findViewById(R.id.rvCollectList) }
    val etSearch : AppCompatEditText?   by lazy { findViewById(R.id.etSearch) }
    val ivSearch : ImageView?   by lazy { findViewById(R.id.ivSearch) }
    val tvCancel : TextView?    by lazy { findViewById(R.id.tvCancel) }
    val tvAdd : TextView?   by lazy { findViewById(R.id.tvAdd) }
    val tvBatchAuthorize : TextView?    by lazy { findViewById(R.id.tvBatchAuthorize) }
    /**
     * The single adapter instance holds the rows, the batch flag and the selection that the click
     * handlers and observers all read.
     */
    val adapter : CollectAuthorizeAdapter   by lazy { CollectAuthorizeAdapter() }

    /**
     * Built in initView; onRightClick shows it, so a call before initView would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var filterDialog: CollectAuthorizeFilterDialog.Builder
    /**
     * 批量授权模式
     * true : 进入批量授权模式
     * false : 未进入
     */
    var isBatchMode = false
    /**
     * 列表空数据view
     * true : 存在空数据view
     * false : 不存在
     */
    var hasEmptyView : Boolean = false
    /**
     * 筛选条件
     */
    var currentAgentId: Long? = null
    /**
     * Only the filter dialog callback writes these fields, and refreshData reads all of them on
     * every call, so search, refresh and paging keep the last chosen filter.
     */
    var currentFactoryType: String? = null
    var currentRegionId: Long? = null
    var currentErpOrderId: Long? = null
    var currentCreatStartTime: String? = null
    var currentCreatEndTime: String? = null
    /**
     * Non-null, unlike the other criteria: a null from the filter dialog is stored as false.
     */
    var currentUnassigned = false
    /** 新增采集器弹窗 */
    lateinit var addDialog: CollectAuthorizeAddDialog.Builder
    /** 授权/删除 操作弹窗 */
    lateinit var actionDialog: CollectAuthorizeActionDialog.Builder
    /** 选择代理商弹窗 */
    lateinit var agentDialog: CollectAuthorizeAgentDialog.Builder
    /**
     * 当前操作授权采集器列表
     * 单个或者多个
     */
    var pendingBindItems: List<ListGatewayOutput> = mutableListOf()

    /**
     * Layout whose ids the lazy view properties above resolve against.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_collect_authorize
    }

    /**
     * The click lambdas near the top read addDialog and actionDialog, which are assigned further
     * down; this works because those lambdas only run on a later click, after initView has
     * returned.
     */
    override fun initView() {
        // Consumes the IME action and only hides the keyboard; the text watcher has already
        // reloaded the list on each edit.
        etSearch?.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // 隐藏输入法
                KeyboardUtils.hideSoftInput(mContext as? Activity)
                return true
            }
        })
        etSearch?.addTextChangedListener(textWatch)
        // Debounced so repeated taps do not queue duplicate requests; true reloads from the first
        // page.
        ClickUtil.applySingleDebouncing(ivSearch) { view ->
            // 手动隐藏输入法
            KeyboardUtils.hideSoftInput(this)
            // 根据关键字查询
            refreshData(true)
        }
        rvCollectList?.adapter = adapter
        // The skeleton layout stands in until the first response; initAction then swaps in the
        // empty/error layout once, tracked by hasEmptyView.
        adapter.setEmptyView(R.layout.item_collect_manager_list_skeleton)
        // Pull-to-refresh re-enables load-more, because an earlier empty page may have switched it
        // off.
        srlCollect?.setOnRefreshListener {
            // 重置加载更多,避免第二次查询时无法加载更多
            srlCollect?.setEnableLoadMore(true)
            //列表点击刷新回调
            refreshData()
        }
        // false asks the view model for the next page, and the gatewayInfos observer appends it
        // instead of replacing.
        srlCollect?.setOnLoadMoreListener {
            //列表加载更多回调
            refreshData(false)
        }
        /**
         * 列表点击事件
         */
        adapter.setOnItemClickListener { adapter , _ , position ->
            if (isBatchMode) {
                // 批量模式下，切换选中状态
                this.adapter.toggleSelect(position)
                // Keeps the batch button disabled whenever nothing is selected.
                refreshBatchButtonState()  // 刷新按钮状态
            } else {
                // 单个操作，显示操作弹窗
                val item = this.adapter.getItemOrNull(position) ?: return@setOnItemClickListener
                // Replaces any earlier selection so the action dialog acts on exactly this one
                // row.
                pendingBindItems = arrayListOf(item)
                actionDialog.show()
            }
        }
        /**
         * 点击授权按钮，有被选中的，弹出操作弹窗；否则，开启多选按钮
         */
        ClickUtil.applySingleDebouncing(tvBatchAuthorize) { view ->
            if (isBatchMode) {
                // The batch button is already disabled with no selection, so this toast is a
                // second guard against an empty batch.
                if (adapter.isSelectNone()) {
                    toast(getString(R.string.请至少选择一项))
                    return@applySingleDebouncing
                }
                // 批量绑定
                pendingBindItems = adapter.getSelectItems()
                actionDialog.show()
            } else {
                // The first tap only switches on selection mode; a later tap with rows selected
                // opens the action dialog.
                enterBatchMode()
            }
        }
        /**
         * 退出批量模式
         */
        ClickUtil.applySingleDebouncing(tvCancel) { view ->
            exitBatchMode()
        }
        /**
         * 新增采集器弹窗
         */
        ClickUtil.applySingleDebouncing(tvAdd) { view ->
            addDialog.show()
        }
        /**
         * 添加编号弹窗回调
         */
        addDialog = CollectAuthorizeAddDialog.Builder(context, lifecycleOwner)
            .setVm(mCurrentVM)
            .setListener(object : CollectAuthorizeAddDialog.OnListener {
                // The result comes back through the action observer, which calls
                // addDialog.onSubmitResult(true) on success and onSubmitResult(false) on a
                // "showToast" message.
                override fun onConfirm(dialog: BaseDialog?, sn: String?, factoryType: String?, erpOrderNo: String?) {
                    mCurrentVM.createGateway(this@CollectAuthorizeActivity,mContext, sn, factoryType, erpOrderNo)
                }
            }
            )
        // Both choices act on pendingBindItems as it stood when the dialog was shown.
        actionDialog = CollectAuthorizeActionDialog.Builder(context)
            .setListener(object : CollectAuthorizeActionDialog.OnListener {
                override fun onDelete() {
                    showDeleteConfirmDialog()
                }
                override fun onAuthorize() {
                    showBindAgentDialog(pendingBindItems)
                }
            }
            )
        agentDialog = CollectAuthorizeAgentDialog.Builder(context, lifecycleOwner)
            .setVm(mCurrentVM)
            .setListener(object : CollectAuthorizeAgentDialog.OnListener {
                override fun onSelected(dialog: BaseDialog?, agentId: Long?, agentName: String?) {
                    // A null agent id ends the selection without any request.
                    agentId ?: return
                    // Null ids are dropped before joining, e.g. rows with ids 12, null and 15 give
                    // "12,15"; if every id is null the string is empty and no request is sent.
                    val gatewayIds = pendingBindItems.mapNotNull {
                        it.gatewayId
                    }.joinToString(",")
                    if (TextUtils.isEmpty(gatewayIds)) return
                    mCurrentVM.bindGatewayToAgent(
                        this@CollectAuthorizeActivity,
                        mContext,
                        agentId,
                        agentName,
                        gatewayIds
                    )
                }
            }
            )
        // The sheet takes 85% of the screen height, e.g. 2000 px gives 1700 px.
        filterDialog = CollectAuthorizeFilterDialog.Builder(context, lifecycleOwner)
            .setVm(mCurrentVM)
            .setHeight((ScreenUtils.getScreenHeight() * 0.85f).toInt())
            .setListener(object : CollectAuthorizeFilterDialog.OnListener {
                override fun onSelected(
                    dialog: BaseDialog?,
                    agentId: Long?,
                    factoryType: String?,
                    regionId: Long?,
                    erpOrderId: Long?,
                    creatStartTime: String?,
                    creatEndTime: String?,
                    unassigned: Boolean?
                ) {
                    currentAgentId = agentId
                    currentFactoryType = factoryType
                    currentRegionId = regionId
                    currentErpOrderId = erpOrderId
                    currentCreatStartTime = creatStartTime
                    currentCreatEndTime = creatEndTime
                    // unassigned == true maps both false and null to false.
                    currentUnassigned = unassigned == true
                    // 重置加载更多,避免第二次查询时无法加载更多
                    srlCollect?.setEnableLoadMore(true)
                    // 按筛选条件刷新列表
                    refreshData()
                }
            }
            )
        initAction()
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        // Filtering is blocked in batch mode so the list cannot change under the current
        // selection; enterBatchMode also disables this title button.
        if (isBatchMode) return
        filterDialog.show()
    }

    /**
     * 根据条件刷新采集器列表
     * @param isFresh true : 重新加载
     *                false : 加载更多
     */
    private fun refreshData(isFresh:Boolean = true){
        // 重新加载时重置加载更多
        if (isFresh) srlCollect?.setEnableLoadMore(true)
        // A blank search box sends null instead of the box's text, so an empty query does not
        // become an SN criterion.
        var searchVal: String? = null
        if (!TextUtils.isEmpty(etSearch?.text)) {
            searchVal = etSearch!!.text.toString()
        }
        mCurrentVM.listGateway(
            this@CollectAuthorizeActivity,
            mContext,
            isFresh,
            snParam = searchVal,
            agentIdParam = currentAgentId,
            regionIdParam = currentRegionId,
            factoryTypeParam = currentFactoryType,
            erpOrderIdParam = currentErpOrderId,
            creatStartTimeParam = currentCreatStartTime,
            creatEndTimeParam = currentCreatEndTime,
            unassignedParam = currentUnassigned
        )
    }

    /**
     * An empty list is ignored; otherwise the items are stored so the agent dialog callback binds
     * these same rows.
     */
    private fun showBindAgentDialog(items: List<ListGatewayOutput>) {
        if (items.isEmpty()) return
        pendingBindItems = items
        KeyboardUtils.hideSoftInput(this)
        agentDialog.show()
    }

    /**
     * 删除单个/批量采集器弹窗
     */
    private fun showDeleteConfirmDialog() {
        // The id string is captured before the confirm dialog opens, so a change to
        // pendingBindItems meanwhile does not alter what is deleted.
        val gatewayIds = pendingBindItems.mapNotNull {
            it.gatewayId
        }.joinToString(",")
        if (TextUtils.isEmpty(gatewayIds)) return
        MessageDialog.Builder(mContext)
            // 标题可以不用填写
            .setTitle(getString(R.string.公共_温馨提示))
            // 内容必须要填写
            .setMessage(getString(R.string.删除采集器_提示))
            // 取消/确定按钮文本
            .setCancel(getString(R.string.弹窗_取消))
            .setConfirm(getString(R.string.弹窗_确定))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    mCurrentVM.deleteGateway(this@CollectAuthorizeActivity,mContext, gatewayIds)
                }
            })
            .show()
    }
    /**
     * 进入批量授权
     */
    private fun enterBatchMode() {
        isBatchMode = true
        // The adapter's flag must follow the activity's, and notifyDataSetChanged redraws every
        // row so each picks up the new flag.
        adapter.isBatchMode = true
        adapter.notifyDataSetChanged() // 刷新列表
        tvCancel?.visibility = View.VISIBLE
        tvAdd?.visibility = View.GONE
        // Filter and search are disabled so the rows cannot be reloaded while a selection is being
        // built.
        tbTitle?.rightView?.isEnabled = false
        etSearch?.isEnabled = false
        // Starts with the button disabled, since nothing is selected yet.
        refreshBatchButtonState()
    }

    /**
     * 退出批量模式
     */
    private fun exitBatchMode() {
        isBatchMode = false
        adapter.isBatchMode = false
        // Clears the selection so re-entering batch mode starts empty.
        adapter.clearSelect()
        tvCancel?.visibility = View.GONE
        tvAdd?.visibility = View.VISIBLE
        // Re-enabled explicitly because refreshBatchButtonState may have left it disabled.
        tvBatchAuthorize?.isEnabled = true
        tbTitle?.rightView?.isEnabled = true
        etSearch?.isEnabled = true
    }

    /**
     * 根据选中状态更新授权按钮的可用性
     */
    private fun refreshBatchButtonState() {
        // Enabled exactly when at least one row is selected.
        tvBatchAuthorize?.isEnabled = !adapter.isSelectNone()
    }
    /**
     * 监听授权采集器状态
     */
    @SuppressLint("SetTextI18n", "ResourceType")
    private fun initAction() {
        // Dispatches on the action string; a null action or action name is skipped.
        mCurrentVM.action.observe(this, DataObserver<HomeAgentAction> { action ->
            val type = action?.action ?: return@DataObserver
            when (type) {
                // 新增采集器成功
                "ACTION_CREATE_GATEWAY_SUCCESS" -> {
                    val msg = action.msg as String?
                    if (msg == "") {
                        // An empty message falls back to the generic success text; otherwise the
                        // view model's message is shown.
                        toast(getString(R.string.操作成功))
                    } else {
                        toast(msg)
                    }
                    // Tells the add dialog the submission succeeded before the list reloads.
                    addDialog.onSubmitResult(true)
                    refreshData()
                }
                "ACTION_DELETE_GATEWAY_SUCCESS" -> {
                    val msg = action.msg as String?
                    if (msg == "") {
                        toast(getString(R.string.操作成功))
                    } else {
                        toast(msg)
                    }
                    // Leaves batch mode after a delete so the old selection cannot point at rows
                    // that are gone.
                    if (isBatchMode) {
                        exitBatchMode()
                    }
                    refreshData()
                }
                "ACTION_BIND_GATEWAY_SUCCESS" -> {
                    toast(getString(R.string.操作成功))
                    // Likewise, a finished bind ends batch mode before reloading.
                    if (isBatchMode) {
                        exitBatchMode()
                    }
                    refreshData()
                }
                // 获取列表失败
                "ACTION_GET_LIST_STATION_FAIL" -> {
                    // Stops both indicators, since either a refresh or a load-more may have
                    // failed.
                    srlCollect?.finishRefresh()
                    srlCollect?.finishLoadMore()
                    // The skeleton is replaced by the empty/error layout only once; hasEmptyView
                    // is never reset.
                    if (!hasEmptyView){
                        hasEmptyView = true
                        adapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                }
                // 提示类型
                "showToast" -> {
                    toast(action.msg as? String)
                    // Marks the add dialog's submission as failed.
                    addDialog.onSubmitResult(false)
                }
                else -> {}
            }
        })

        mCurrentVM.gatewayInfos.observe(this, DataObserver<List<ListGatewayOutput>> { data ->
            // 停止加载
            srlCollect?.finishRefresh()
            srlCollect?.finishLoadMore()
            // 设置全部加载完成的状态
            if (data!=null && data.isEmpty()) {
                // An empty page means there is nothing more to load; refreshData(true) and the
                // other reload paths switch it back on.
                srlCollect?.setEnableLoadMore(false)
            }
            // Page 1 replaces the rows, e.g. 20 items after a filter change; later pages append.
            // If the data is not a MutableList, the replacement is skipped.
            if (mCurrentVM.page == 1) {
                (data as? MutableList<ListGatewayOutput>)?.let {
                    adapter.setNewInstance(it)
                }
                // The skeleton gives way to the empty/error layout after the first page, so an
                // empty result shows that layout.
                if (!hasEmptyView){
                    hasEmptyView = true
                    adapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else {
                data?.let {
                    adapter.addData(it as MutableList<ListGatewayOutput>)
                }
            }
            // Re-evaluates the batch button after rows change while in batch mode.
            if (isBatchMode) {
                refreshBatchButtonState()
            }
        })

        // The first load is issued only after both observers are registered.
        refreshData()
    }
    /**
     * Only afterTextChanged acts: each edit reloads the list from the first page with the new
     * text.
     */
    val textWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // 重置加载更多,避免第二次查询时无法加载更多
            srlCollect?.setEnableLoadMore(true)
            // 关键字变化后刷新列表
            refreshData()
        }

    }

    /**
     * Intentionally empty; the first load is started at the end of initAction.
     */
    override fun initData() {

    }

    override fun onDestroy() {
        // The watcher is removed before super.onDestroy so no later text change triggers a reload.
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }
}
