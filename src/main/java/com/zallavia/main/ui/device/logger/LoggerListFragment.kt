/*
 * Shows a station's data-logger list as a paged, pull-to-refresh tree list backed by DeviceVm. It
 * also offers online/offline and device-type filters, a keyword search through
 * SearchHistoryActivity, and QR scanning to add a collector. User actions write filter fields on
 * the view model (loggerStatue, loggerDeviceType, loggerKeyword) and then call getLoggerList with
 * a first-page flag. Results come back as named actions on the view model's action LiveData, and
 * initObserver replaces or appends adapter data depending on loggerPageIndex. List items reach the
 * fragment through EventBus DeviceAction events handled in onEvent, which start view-model calls
 * whose outcomes again arrive as actions. A one-time highlight guide can be queued with needGuide
 * and is shown after the next successful load.
 */
package com.zallavia.main.ui.device.logger

import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.ui.ScannerActivity
import com.zallavia.main.common.ui.search.SearchHistoryActivity
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.device.DeviceVm
import com.zallavia.main.ui.device.detail.DEVICE_TYPE_CPV
import com.zallavia.main.ui.device.detail.DEVICE_TYPE_OTHER
import com.zallavia.main.ui.device.detail.DEVICE_TYPE_STORAGE
import com.zallavia.main.ui.device.inverter.node.InverterRootNode
import com.zallavia.main.ui.device.logger.node.LoggerNodeAdapter
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.selectdevice.NetworkConfigurationSelectDevcieActivity
import com.zallavia.main.util.ClickUtil.applySingleDebouncing
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoggerListFragment : AppVmFragment<DeviceVm>() {

    /**
     * Each view reference is looked up once from mView on first access and then cached by lazy;
     * mView must already be set at that point, or the !! throws.
     */
    val ivOnline by lazy {
        mView?.findViewById<AppCompatImageView>(R.id.iv_logger_statue_online)!!
    }
    val ivOffline by lazy {
        mView?.findViewById<AppCompatImageView>(R.id.iv_logger_statue_offline)!!
    }
    val ivFilter by lazy {
        mView?.findViewById<AppCompatTextView>(R.id.iv_logger_filter)!!
    }
    val rlRefresh by lazy {
        mView?.findViewById<SmartRefreshLayout>(R.id.rl_logger_list)!!
    }
    val rvList by lazy {
        mView?.findViewById<RecyclerView>(R.id.rv_logger_list)!!
    }

    val tvAdd by lazy {
        mView?.findViewById<AppCompatTextView>(R.id.tv_logger_add)!!
    }
    val etSearch by lazy {
        mView?.findViewById<AppCompatEditText>(R.id.et_logger_search)!!
    }
    /**
     * The adapter holds BaseNode trees; startGuide expands group 0 of this adapter, and the
     * observer swaps its data or appends to it.
     */
    val loggerAdapter by lazy { LoggerNodeAdapter() }

    /**
     * Both builders are assigned in initView; touching either before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var relevanceDialog: LoggerRelevanceDialog.Builder
    lateinit var filterDialog: LoggerFilterDialog.Builder

    /**
     * Holds the status filter icons, whose tags carry the status code each one stands for, so
     * selection can be synced by comparing tags.
     */
    val filterIconList = ArrayList<AppCompatImageView>()
    var stationId = 0L
    /**
     * When false, initView hides the add button; set from arguments.
     */
    var wpermission: Boolean = true

    companion object {

        /**
         * The values go into the arguments bundle rather than fields, so they are still available
         * when the framework re-creates the fragment from its arguments.
         */
        fun newInstance(stationId: Long, wpermission: Boolean = true): LoggerListFragment {
            val fragment = LoggerListFragment()
            val bundle = Bundle()
            bundle.putLong("stationId", stationId)
            bundle.putBoolean("wpermission",wpermission)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_logger_list
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        relevanceDialog = LoggerRelevanceDialog.Builder(mContext)

        // These tags are compared with the status id from the filter dialog. For example, statueId
        // "0" selects only ivOffline, and an empty id selects neither.
        ivOnline.tag = "1"
        filterIconList.add(ivOnline)
        ivOffline.tag = "0"
        filterIconList.add(ivOffline)
        // The elvis fallback only covers missing arguments; a missing key already yields 0 from
        // getLong, and false from getBoolean.
        stationId = arguments?.getLong("stationId") ?: 0L
        wpermission = arguments?.getBoolean("wpermission") ?: true

        rvList.adapter = loggerAdapter
        rvList.layoutManager = LinearLayoutManager(context)
        // The skeleton layout shows while the list is empty before the first successful load; the
        // observer then replaces it once with the real empty/error view.
        loggerAdapter.setEmptyView(R.layout.item_logger_root_skeleton)
        // A refresh re-enables load-more because an empty page turns it off. The last argument
        // true requests the first page, and false requests the next page.
        rlRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                rlRefresh.setEnableLoadMore(true)
                mCurrentVM.getLoggerList(lifecycleOwner, mContext, stationId, true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mCurrentVM.getLoggerList(lifecycleOwner, mContext, stationId, false)
            }

        })
        // The filter dialog is sized to 80% of the screen height, so a 2000 px screen gives 1600
        // px. It shares this fragment's view model.
        filterDialog = LoggerFilterDialog.Builder(requireContext(), lifecycleOwner)
            .setHeight((ScreenUtils.getScreenHeight() * 0.8f).toInt())
            .setVm(mCurrentVM)
            .setPlantId(stationId)
            .setListener(object : LoggerFilterDialog.OnListener {
                // Copies both filter choices into the view model, makes the status icons match the
                // chosen status, and reloads from the first page.
                override fun onSelected(dialog: BaseDialog?, deviceTypeId: String, statueId: String) {
                    mCurrentVM.loggerStatue = statueId
                    mCurrentVM.loggerDeviceType = deviceTypeId
                    for (icon in filterIconList) {
                        icon.isSelected = icon.tag == statueId
                    }
                    rlRefresh.setEnableLoadMore(true)
                    mCurrentVM.getLoggerList(lifecycleOwner, mContext, stationId, true)

                }
            })

        if (!wpermission) {
            tvAdd.visibility = View.GONE
        }

        initListener()
    }

    private fun initListener() {
        // Ignores taps while the dialog is open. Passing the current status lets the dialog
        // reflect a status already chosen through the icons.
        ivFilter.applySingleDebouncing {
            if (filterDialog.isShowing) {
                return@applySingleDebouncing
            }
            filterDialog.show()
            filterDialog.setCurrentSelectStatue(mCurrentVM.loggerStatue)
        }

        // The search field works as a button. It opens the search screen with searchType 2 and the
        // current text, and on RESULT_OK it stores the returned keyword and reloads from page one.
        this.etSearch.applySingleDebouncing {
            startActivityForResult(
                Intent(mContext, SearchHistoryActivity::class.java).apply {
                    putExtra("searchType", 2)
                    putExtra("inputKey", etSearch.text.toString())
                }
            ) { resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    val keyword = data?.getStringExtra("keyword")
                    mCurrentVM.loggerKeyword = keyword.toString()
                    etSearch.setText(keyword)
                    rlRefresh.setEnableLoadMore(true)
                    mCurrentVM.getLoggerList(lifecycleOwner, mContext, stationId, true)
                }
            }
        }

        // Users for whom isSimpleUser is true only get a toast; everyone else goes on to the
        // scanning flow.
        tvAdd.applySingleDebouncing {
            if (LocalUserManager.isSimpleUser()) {
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            } else {
                toScan()
            }
        }
        // Both status icons toggle through setFilterIconSelect and then reload page one with
        // whatever status that leaves on the view model.
        ivOnline.applySingleDebouncing {
            setFilterIconSelect(ivOnline, "1")
            rlRefresh.setEnableLoadMore(true)
            mCurrentVM.getLoggerList(this@LoggerListFragment, mContext, stationId, true)
        }
        ivOffline.applySingleDebouncing {
            setFilterIconSelect(ivOffline, "0")
            rlRefresh.setEnableLoadMore(true)
            mCurrentVM.getLoggerList(this@LoggerListFragment, mContext, stationId, true)
        }
    }

    /**
     * Starts the first-page load, then registers the observer that consumes its result.
     */
    override fun initData() {
        mCurrentVM.getLoggerList(this, mContext, stationId, true)
        initObserver()
    }

    /**
     * Ensures the skeleton-to-empty-view swap happens only on the first successful load.
     */
    var hasEmptyView: Boolean = false


    private fun initObserver() {
        mCurrentVM.action.observe(this) { action ->
            when (action.action) {
                "showToast" -> {
                    ToastUtils.showShort(action.msg as? String)
                }
                "ACTION_GET_ALL_LOGGER_LIST_SUCCESS" -> {
                    // A null or empty page turns off load-more. When loggerPageIndex is 1 the list
                    // replaces the data; for example, at index 3 it is appended. Both finish calls
                    // run because either a refresh or a load-more may have started the request.
                    val list = action.msg as? MutableList<BaseNode>
                    if (list == null || list.isEmpty()) {
                        rlRefresh.setEnableLoadMore(false)
                    }
                    if (!hasEmptyView){
                        hasEmptyView = true
                        loggerAdapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                    if (list!=null) {
                        if (mCurrentVM.loggerPageIndex ==1){
                            loggerAdapter.setNewInstance(list)
                        }else{
                            loggerAdapter.addData(list)
                        }
                    }
                    rlRefresh.finishRefresh()
                    rlRefresh.finishLoadMore()

                    // The guide is consumed here, so it runs at most once per needGuide call,
                    // after a successful load.
                    if (needGuide) {
                        startGuide(guideOffset)
                        needGuide = false
                    }
                }
                "ACTION_GET_ALL_LOGGER_LIST_FAIL" -> {
                    rlRefresh.finishRefresh()
                    rlRefresh.finishLoadMore()
                }
                "ACTION_UNBIND_COLLECTOR" -> {
                    // A successful unbind is followed by a first-page reload so the removed
                    // collector disappears.
                    ToastUtils.showShort(getString(R.string.采集器详情_解绑成功))
                    mCurrentVM.getLoggerList(lifecycleOwner, mContext, stationId, true)
                }

                "ACTION_ADD_COLLECTOR_SUCCESS" -> {
                    // The message carries the added device's serial. Wi-Fi devices get a dialog
                    // offering network configuration, and others get a plain notice. The list
                    // reloads in both cases.
                    val device =  action.msg as String

                    if (mCurrentVM.isWifiDevice(device)){
                        MessageDialog.Builder(mContext)
                            .setTitle(getString(R.string.公共_添加成功))
                            .setMessage(getString(R.string.是否需要网络配置))
                            .setListener(object :  MessageDialog.OnListener{
                                override fun onConfirm(dialog: BaseDialog?) {
                                    jumpNetworkConfiguration(device)
                                }
                            })
                            .show()
                    }else{
                        MessageDialog.Builder(mContext)
                            .setTitle(getString(R.string.公共_温馨提示))
                            .setMessage(getString(R.string.公共_添加成功))
                            .setCancel(null)
                            .setListener(object :  MessageDialog.OnListener{
                                override fun onConfirm(dialog: BaseDialog?) {
                                    dialog?.dismiss()
                                }
                            })
                            .show()
                    }

                    mCurrentVM.getLoggerList(lifecycleOwner, mContext, stationId, true)
                }
                "ACTION_OPEN_LOGGER_RELEVANCE_DIALOG" -> {
                    // An empty list shows a toast and leaves the observer lambda, a non-empty one
                    // opens the relevance dialog, and null does nothing.
                    val list = action.msg as? MutableList<BaseNode>
                    list?.let {
                        if (it.size == 0){
                            ToastUtils.showShort(getString(R.string.采集器列表_无关联设备))
                            return@observe
                        }
                        showRelevanceDialog(it)
                    }
                }
            }
        }
    }

    /**
     * Wraps the single serial in an ArrayList, because the configuration screen reads a string
     * list under "device".
     */
    private fun jumpNetworkConfiguration(sn:String) {
        val deviceList = java.util.ArrayList<String>().apply {
            add(sn)
        }
        val intent = Intent(mContext, NetworkConfigurationSelectDevcieActivity::class.java)
        intent.putStringArrayListExtra("device", deviceList)
        startActivity(intent)
    }

    /**
     * When both permissions are already held, the request is made directly and goes straight to
     * the scanner. Otherwise an explanation dialog comes first, and its confirm button starts the
     * same request.
     */
    private fun toScan() {
        if (XXPermissions.isGranted(
                mContext, Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA
            )
        ) {
            applyPermission()
        } else {
            showCameraPermissionTipDialog()
        }
    }

    private fun showCameraPermissionTipDialog() {
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.存储权限使用说明))
            .setMessage(getString(R.string.用于选择头像选择文件等场景))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    applyPermission()
                }
            }).show()

    }

    /**
     * The scanner opens only when every requested permission is granted. Its result code 10011
     * carries the scanned serial under "result", which is then sent to addCollector.
     */
    private fun applyPermission() {
        XXPermissions.with(this).permission(
            Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA
        ).request(object : PermissionCallback() {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                if (all) {
                    startActivityForResult(
                        Intent(
                            mContext, ScannerActivity::class.java
                        )
                    ) { resultCode, data ->
                        if (resultCode == 10011) {
                            val sn = data?.getStringExtra("result")
                            mCurrentVM.addCollector(lifecycleOwner, mContext, stationId, sn.toString())
                        }
                    }
                }
            }

        })
    }

    /**
     * Deselects the other icons and then toggles this one. For example, with online selected, a
     * tap on offline clears online and sets status "0"; a second tap on offline sets status to "".
     */
    private fun setFilterIconSelect(icon: AppCompatImageView, type: String) {
        for (i in filterIconList) {
            if (i.hashCode() != icon.hashCode()) {
                i.isSelected = false
            }
        }
        icon.isSelected = !icon.isSelected
        if (icon.isSelected) {
            mCurrentVM.loggerStatue = type
        } else {
            mCurrentVM.loggerStatue = ""
        }
    }

    /**
     * Runs on the main thread. Item views post these events, and each case either acts on the UI
     * or starts a view-model call whose result returns through initObserver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: DeviceAction) {
        when (action.action) {
            "ACTION_COLLECT_IN_LOGGER" -> {
                // The message is a two-element list: the collector id as a numeric string and a
                // state where "1" means true. A non-numeric id makes toLong throw.
                val msg = action.msg as ArrayList<String>
                val collectorId = msg[0]
                val state = msg[1] == "1"
                mCurrentVM.collectDevice(lifecycleOwner, mContext, collectorId.toLong(), state)
            }
            "ACTION_UNBIND_COLLECTOR" -> {
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return
                }
                // The message must be a Long id; unbinding happens only after the confirm dialog.
                val collectorId = action.msg as Long
                showUnBindDialog(collectorId)
            }
            "ACTION_OPEN_LOGGER_RELEVANCE_DIALOG" -> {
                // Only starts the lookup; the inverter list comes back as the same-named action in
                // initObserver, which opens the dialog.
                val logger = action.msg as String
                mCurrentVM.getInverterListByLogger(this, mContext, logger)
            }
            "ACTION_UNBIND_COLLECTOR_NO_PERMISSION" -> {
                if (LocalUserManager.isSimpleUser()) {
                    ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                    return
                }
                ToastUtils.showShort(getString(R.string.无权限))
            }
        }
    }

    private fun showUnBindDialog(collectorId: Long) {
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.采集器列表_确认解绑采集器))
            .setCancel(getString(R.string.弹窗_取消))
            .setConfirm(getString(R.string.弹窗_确定))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    mCurrentVM.unBindCollector(lifecycleOwner, mContext, stationId, collectorId)
                }

            }).show()
    }

    /**
     * Before display, each node's deviceType is reduced to one of three codes: storage, other, or
     * CPV for everything else. Every node must be an InverterRootNode with a non-null deviceType,
     * or the cast or the !! throws. The dialog height is 75% of the screen.
     */
    private fun showRelevanceDialog(list: MutableList<BaseNode>) {
        for (node in list) {
            node as InverterRootNode
            if (mCurrentVM.isStorageDevice(node.deviceType!!)){
                node.deviceType = DEVICE_TYPE_STORAGE.toString()
            }else if (mCurrentVM.isOtherDevice(node.deviceType!!)){
                node.deviceType = DEVICE_TYPE_OTHER.toString()
            }
            else{
                node.deviceType = DEVICE_TYPE_CPV.toString()

            }
        }
        relevanceDialog.setList(list).setStationId(stationId)
            .setHeight(
                (ScreenUtils.getScreenHeight() * 0.75).toInt()
            )
        relevanceDialog.show()

    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so events stop arriving once the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * needGuide and guideOffset are set through needGuide() and read by the observer after the
     * next successful list load.
     */
    var needGuide = false
    var guideOffset = 0f

    fun needGuide(need: Boolean, offset: Float) {
        this.needGuide = need
        this.guideOffset = offset
    }

    /**
     * Does nothing when the list is empty. It expands the first group, waits 300 ms so the rows
     * can lay out, then builds a highlight rect inset by dp_24 on each side of rvList. The top is
     * rlRefresh.top plus the offset, and the bottom adds the first child's height and dp_45; for
     * example, with top 100, offset 50, child 200 and dp_45 at 135 px, the rect spans 150 to 485.
     * The DEVICE_LOGGER label with a show count of 1 limits how often the guide appears.
     */
    fun startGuide(offset: Float) {
        lifecycleScope.launch {
            if (loggerAdapter.data.size <= 0) {
                return@launch
            }
            this@LoggerListFragment.loggerAdapter.expand(0)
            kotlinx.coroutines.delay(300)
            val rect = RectF(
                (this@LoggerListFragment.rvList.left.toFloat() + context?.resources!!.getDimension(R.dimen.dp_24)),
                rlRefresh.top + offset,
                (this@LoggerListFragment.rvList.right.toFloat() - context?.resources!!.getDimension(R.dimen.dp_24)),
                (this@LoggerListFragment.rvList.getChildAt(0).height + rlRefresh.top + offset + context?.resources!!.getDimension(
                    R.dimen.dp_45
                ))
            )
            val options = HighlightOptions.Builder().isFetchLocationEveryTime(true)
                .setRelativeGuide(RelativeGuide(R.layout.view_guide_device_5, Gravity.BOTTOM, 15))
                .build()

            showRectGuide("DEVICE_LOGGER", rect, options, object : OnLayoutInflatedListener {
                override fun onLayoutInflated(view: View?, controller: Controller?) {
                    // The page is not cancelable everywhere, so a tap on the guide layout closes it
                    view?.setOnClickListener { controller?.remove() }
                }
            })

        }
    }

    /**
     * Highlights a view with a rounded rectangle, corner 32 and padding 12, on a page that is not
     * cancelable by tapping outside.
     */
    private fun showNextPage(
        label: String, highView: View, options: HighlightOptions, listener: OnLayoutInflatedListener
    ) {
        NewbieGuide.with(this@LoggerListFragment).setLabel(label).setShowCounts(1).addGuidePage(
            GuidePage.newInstance().addHighLightWithOptions(
                highView, HighLight.Shape.ROUND_RECTANGLE, 32, 12, options
            ).setLayoutRes(R.layout.view_guide_next_and_complete).setOnLayoutInflatedListener(
                listener
            ).setEverywhereCancelable(false)
        ).build().show()
    }

    /**
     * Same page setup as showNextPage, but it highlights a fixed rectangle with corner 32 instead
     * of a view's bounds.
     */
    private fun showRectGuide(
        label: String, highLightRectF: RectF, options: HighlightOptions, listener: OnLayoutInflatedListener
    ) {
        NewbieGuide.with(this@LoggerListFragment).setShowCounts(1).setLabel(label).addGuidePage(
            GuidePage.newInstance().addHighLightWithOptions(
                highLightRectF, HighLight.Shape.ROUND_RECTANGLE, 32, options
            ).setLayoutRes(R.layout.view_guide_next_and_complete)
                .setOnLayoutInflatedListener(listener).setEverywhereCancelable(false)
        ).build().show()
    }
}
