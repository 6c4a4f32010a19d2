/*
 * Shows a paginated, pull-to-refresh list of one station's inverters, with four status filter
 * icons, a search entry that opens a search-history screen, a filter dialog, a follow/unfollow
 * confirmation and a step-by-step onboarding guide. Each filter change writes its criteria into
 * the shared DeviceVm (inverterStatue, inverterDeviceModel, inverterKeyword) and then calls
 * getInverterList with true to start again from the first page, while load-more passes false.
 * Results come back through the view model's action LiveData, where inverterPageIndex decides
 * whether the adapter's data is replaced or appended. Follow requests arrive as EventBus
 * DeviceAction events, so the fragment registers in initView and unregisters in onDestroy.
 * initData relies on the adapter, the filter icons and stationId that initView sets up.
 */
package com.zallavia.main.ui.device.inverter

import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.ui.search.SearchHistoryActivity
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.device.DeviceListActivity
import com.zallavia.main.ui.device.DeviceVm
import com.zallavia.main.ui.device.detail.DeviceDetailActivity
import com.zallavia.main.ui.device.inverter.node.InverterItemNode
import com.zallavia.main.ui.device.inverter.node.InverterNodeAdapter
import com.zallavia.main.ui.device.inverter.node.InverterRootNode
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Keeps only UI-side state here: icon selection, the one-time empty-view swap and the arguments.
 * Query criteria and the page index are read from and written to mCurrentVM.
 */
class InverterListFragment : AppVmFragment<DeviceVm>() {

    /**
     * Each view is looked up lazily from mView with !!, so reading any of these before the
     * fragment's view exists throws a NullPointerException.
     */
    val rvList: RecyclerView by lazy { mView?.findViewById<RecyclerView>(R.id.rv_inverter_list)!! }
    val rlRefresh: SmartRefreshLayout by lazy { mView?.findViewById<SmartRefreshLayout>(R.id.rl_inverter_list)!! } // 下拉刷新
    val etSearch: AppCompatEditText by lazy { mView?.findViewById<AppCompatEditText>(R.id.et_inverter_search)!! }
    val ivOnline: AppCompatImageView by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_inverter_statue_online)!! } // 在线的筛选
    val ivOffline: AppCompatImageView by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_inverter_statue_offline)!! }
    val ivNormal: AppCompatImageView by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_inverter_statue_normal)!! }
    val ivAbnormal: AppCompatImageView by lazy { mView?.findViewById<AppCompatImageView>(R.id.iv_inverter_statue_abnormal)!! }
    val ivFilter: AppCompatTextView by lazy { mView?.findViewById<AppCompatTextView>(R.id.iv_inverter_filter)!! } // 筛选器
    val clInverter: ConstraintLayout by lazy { mView?.findViewById<ConstraintLayout>(R.id.cl_inverter_statue)!! } // 筛选的引导

    /**
     * Filled in initView in the order online, offline, normal, abnormal. It is used to clear the
     * other icons on a tap and to sync the icons by tag after a dialog selection.
     */
    val filterIconList = ArrayList<AppCompatImageView>() // 筛选状态的图标集合

    lateinit var deviceAdapter: InverterNodeAdapter

    lateinit var filterDialog: InverterFilterDialog.Builder

    /**
     * The skeleton layout from initView stays as the empty view until the first successful
     * response. It is then replaced once by the empty/error layout, so a later empty result shows
     * that layout rather than the skeleton.
     */
    var hasEmptyView = false // 是否已经加载过空布局

    /**
     * Stays 0 when the fragment was created without a stationId argument.
     */
    var stationId: Long = 0 // 电站id

    var fixOffline = false // 是否只看离线的设备

    override fun getLayoutId(): Int = R.layout.fragment_inverter_list

    companion object {
        /**
         * These keys are read back in initView. Passing them through arguments keeps them
         * available when the system recreates the fragment.
         */
        fun newInstance(stationId : Long, fixOffline : Boolean): InverterListFragment {
            val fragment = InverterListFragment()
            val bundle = Bundle()
            bundle.putLong("stationId", stationId)
            bundle.putBoolean("fixOffline",fixOffline)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView() {
        // The elvis default covers a null arguments bundle. A missing key inside a bundle already
        // reads as false.
        fixOffline = arguments?.getBoolean("fixOffline") ?: false
        EventBus.getDefault().register(this)
        // Each tag is the status code string sent to the view model. The dialog listener compares
        // these tags with the statue it returns, so the two sets of codes must match.
        ivOnline.tag = "4" // 在线
        filterIconList.add(ivOnline)
        ivOffline.tag = "1" // 离线
        filterIconList.add(ivOffline)
        ivNormal.tag = "2" // 正常
        filterIconList.add(ivNormal)
        ivAbnormal.tag = "3" // 异常
        filterIconList.add(ivAbnormal)
        stationId = arguments?.getLong("stationId") ?: 0
        titleBar?.visibility = View.GONE
        // A CUSTOMER role gets an adapter built with isUserRole true, and every other role gets
        // false. Both treat the rows as inverter or virtual devices.
        deviceAdapter =
            if (LocalUserManager.getmRole() == LocalUserManager.ROLE.CUSTOMER) InverterNodeAdapter(
                isUserRole = true,
                isInverterOrVirtual = true
            ) else InverterNodeAdapter(isUserRole = false, isInverterOrVirtual = true)
        rvList.adapter = deviceAdapter
        rvList.layoutManager = LinearLayoutManager(context)
        // Shown while the first request is still pending; replaced after the first success (see
        // hasEmptyView).
        deviceAdapter.setEmptyView(R.layout.item_inverter_root_skeleton)
        // Refresh turns load-more back on because an empty page turns it off. Load-more passes
        // false so the view model continues from its current page instead of restarting.
        rlRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                rlRefresh.setEnableLoadMore(true)
                mCurrentVM.getInverterList(lifecycleOwner,mContext,stationId, true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mCurrentVM.getInverterList(lifecycleOwner,mContext,stationId, false)
            }
        })

        // Built once and reused for every tap on the filter button. Its height is 80% of the
        // screen, e.g. a 2400 px screen gives 1920 px.
        filterDialog = InverterFilterDialog.Builder(requireContext(), lifecycleOwner)
            .setHeight((ScreenUtils.getScreenHeight()*0.8f).toInt())
            .setStationId(stationId.toString())
            .setVm(mCurrentVM)
            .setListener(object : InverterFilterDialog.OnListener {
                // Stores both criteria, then selects only the icon whose tag equals statue. A
                // statue matching no tag, such as an empty string, leaves all four icons
                // unselected.
                override fun onSelected(dialog: BaseDialog?, deviceModel: String, statue: String) {
                    mCurrentVM.inverterStatue = statue
                    mCurrentVM.inverterDeviceModel = deviceModel
                    for (item in filterIconList) {
                        item.isSelected = item.tag == statue
                    }
                    rlRefresh.setEnableLoadMore(true)
                    mCurrentVM.getInverterList(lifecycleOwner,mContext,stationId, true)
                }
            })
        initListener()
    }

    private fun initListener(){
        // Opens the search-history screen with searchType 1, prefilled with the current text. Only
        // a RESULT_OK return applies the keyword and reloads from page one.
        ClickUtil.applySingleDebouncing(etSearch) {
            val intent = Intent(mContext, SearchHistoryActivity::class.java)
            intent.putExtra("searchType", 1)
            intent.putExtra("inputKey", etSearch.text.toString())
            startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    if (resultCode == Activity.RESULT_OK) {
                        val stringExtra = data?.getStringExtra("keyword")
                        mCurrentVM.inverterKeyword = stringExtra.toString()
                        etSearch.setText(stringExtra)
                        rlRefresh.setEnableLoadMore(true)
                        mCurrentVM.getInverterList(lifecycleOwner,mContext,stationId, true)
                    }
                }
            })
        }

        // 点击 展示筛选器
        ClickUtil.applySingleDebouncing(ivFilter) {
            // The isShowing check stops a second show while the dialog is open. The current statue
            // is passed after show so the dialog reflects any icon toggles made outside it.
            if (!filterDialog.isShowing) {
                filterDialog.show()
                filterDialog.setCurrentSelectStatue(mCurrentVM.inverterStatue)
            }
        }

        // 点击在线
        ClickUtil.applySingleDebouncing(ivOnline) { if(LocalUserManager.isSimpleUser()){
            ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            return@applySingleDebouncing
        }
            // Toggles the icon, so a second tap on the same icon clears the status filter back to
            // an empty string before reloading.
            setFilterIconSelect(ivOnline, "4")
            rlRefresh.setEnableLoadMore(true)
            mCurrentVM.getInverterList(lifecycleOwner,mContext,stationId, true)
        }

        ClickUtil.applySingleDebouncing(ivOffline) {
            if(LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            setFilterIconSelect(ivOffline, "1")
            rlRefresh.setEnableLoadMore(true)
            mCurrentVM.getInverterList(lifecycleOwner,mContext,stationId, true)
        }

        ClickUtil.applySingleDebouncing(ivNormal) {
            if(LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            setFilterIconSelect(ivNormal, "2")
            rlRefresh.setEnableLoadMore(true)
            mCurrentVM.getInverterList(lifecycleOwner,mContext,stationId, true)
        }

        ClickUtil.applySingleDebouncing(ivAbnormal) {
            if(LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            setFilterIconSelect(ivAbnormal, "3")
            rlRefresh.setEnableLoadMore(true)
            mCurrentVM.getInverterList(lifecycleOwner,mContext,stationId, true)
        }

        // Only root nodes open the detail screen; taps on child item rows do nothing. The station
        // id is passed along with the device's id, type and name.
        deviceAdapter.setOnItemClickListener { adapter, view, position ->
            if (deviceAdapter.getItem(position) is InverterRootNode) {
                val node = deviceAdapter.getItem(position) as InverterRootNode
                val intent = Intent(mContext, DeviceDetailActivity::class.java)
                intent.putExtra("deviceId", node.deviceId) // 设备id
                intent.putExtra("deviceType", node.deviceType) // 大类的类型
                intent.putExtra("deviceName", node.deviceName) // 设备名称
                intent.putExtra("stationId", stationId) // 电站id
                mContext.startActivity(intent)
            }
        }
    }

    override fun initData() {
        // With the offline-only argument, the offline icon is selected before the first request so
        // that request is already filtered. For isSimpleUser accounts this returns early after
        // initObserver runs, so no request is sent.
        if(fixOffline){ // 只看离线
            if(LocalUserManager.isSimpleUser()) {
                initObserver()
                return
            }
            setFilterIconSelect(ivOffline, "1")
            mCurrentVM.getInverterList(lifecycleOwner,mContext,stationId, true)
        }else{ // 展开全部
            mCurrentVM.getInverterList(this,mContext,stationId, true)
        }
        initObserver()
    }

    /**
     * 刷新 逆变器列表
     */
    fun refreshData() {
        // Requests only when mContext is set. Refresh is public, so the host can reload the list,
        // and it re-enables load-more first like every other restart.
        if (mContext != null) {
            rlRefresh.setEnableLoadMore(true)
            mCurrentVM.getInverterList(this,mContext,stationId, true)
        }
    }

    /**
     * Observes with the fragment as owner. initData calls this exactly once on each of its paths,
     * including the early return.
     */
    private fun initObserver(){
        mCurrentVM.action.observe(this@InverterListFragment,
            DataObserver<DeviceAction> { data ->
                when(data.action){
                    // 获取逆变器列表
                    "ACTION_GET_INVERTER_LIST_SUCCESS" -> {
                        // A msg that is not a list gives null and is handled like an empty page:
                        // load-more is disabled and the adapter's data is left untouched.
                        val result = data.msg as? MutableList<BaseNode>
                        if (result.isNullOrEmpty()) {
                            rlRefresh.setEnableLoadMore(false)
                        }
                        if (!hasEmptyView) {
                            hasEmptyView = true
                            deviceAdapter.setEmptyView(R.layout.view_empty_or_error)
                        }
                        result?.let {
                            // Page 1 replaces the list; any later page is appended. For example, a
                            // refresh that the view model reports as page 1 replaces the data, and
                            // a page-3 result after two load-mores is added after the existing
                            // rows.
                            if (mCurrentVM.inverterPageIndex == 1) {
                                deviceAdapter.setNewInstance(result)
                            } else {
                                deviceAdapter.addData(result)
                            }
                        }
                        // Both indicators are stopped no matter whether a refresh or a load-more
                        // started the request.
                        rlRefresh.finishRefresh()
                        rlRefresh.finishLoadMore()
                    }
                    "ACTION_GET_INVERTER_LIST_FAIL"->{
                        // On failure only the spinners stop. The current rows and the load-more
                        // setting stay as they were.
                        rlRefresh.finishRefresh()
                        rlRefresh.finishLoadMore()
                    }
                    "showToast" ->toast(data.msg as String)
                }
        })
    }

    /**
     * Clears every other icon, then flips the tapped one. For example, with offline selected,
     * tapping online deselects offline, selects online and sets statue "4"; tapping online again
     * sets statue "".
     */
    private fun setFilterIconSelect(icon: AppCompatImageView, type: String) {
        filterIconList.forEach {
            // Views compare by hashCode here, which for View is identity-based, so only the tapped
            // icon keeps its state for the toggle below.
            if (it.hashCode() != icon.hashCode()) it.isSelected = false
        }
        icon.isSelected = !icon.isSelected
        if (icon.isSelected) mCurrentVM.inverterStatue = type else mCurrentVM.inverterStatue = ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in initView, so events stop reaching the fragment once it
        // is destroyed.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: DeviceAction) {
        when(action.action){
            "ACTION_START_COLLECT" -> { // 展示 关注或者取消关注 的弹窗
                val param = action.msg as ArrayList<String>  //deviceId collectStatue pos
                val deviceId = param[0].toLong()
                val collectStatue = param[1].toInt()
                val pos = param[2].toInt()
                showCollectDialog(deviceId, collectStatue, pos)
            }
        }
    }

    /**
     * A statue of 1 marks the device as already followed, so the dialog offers to unfollow and
     * goCollect becomes false. Any other value offers to follow.
     */
    private fun showCollectDialog(id:Long,statue:Int,pos:Int){
        var goCollect = true
        var title = getString(R.string.公共_温馨提示)
        var content = getString(R.string.确认关注设备)
        if (statue == 1) {
            goCollect = false
            title = getString(R.string.公共_温馨提示)
            content = getString(R.string.取消关注设备)
        }
        MessageDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(content)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object :  MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Sends the request and then updates the local row at once, without waiting
                    // for the view model's response.
                    mCurrentVM.collectDevice(lifecycleOwner,mContext,id, goCollect)
                    // 同步列表中该设备的关注状态
                    for(node in deviceAdapter.data){
                        if(node is InverterRootNode){
                            if(node.deviceId == id.toString()){
                                node.childNode?.let {
                                    if(it.size>0 && it[0] is InverterItemNode){
                                        (it[0] as InverterItemNode).isFollowed = if(goCollect) 1 else 0
                                        deviceAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
            .show()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Chains three guide steps: the search box, the status filter row, then the first list row.
     * offset is added to each view's top and bottom because left/top/right/bottom are relative to
     * the view's parent. Each step is launched in lifecycleScope after a 200 ms delay before
     * positions are read.
     */
    fun startGuide(offset: Float) {
        lifecycleScope.launch {
            delay(200)
            val etRect = RectF(etSearch.left.toFloat(), etSearch.top + offset, etSearch.right.toFloat(), etSearch.bottom + offset)
            val etHighlightOptions1 =
                HighlightOptions.Builder()
                    .isFetchLocationEveryTime(true)
                    .setRelativeGuide(
                        RelativeGuide(
                            R.layout.view_guide_device_2,
                            Gravity.BOTTOM,
                            15
                        )
                    )
                    .build()
            // Each step has its own label and setShowCounts(1), so the library limits how often
            // each step is shown. Skip removes the current page and ends the chain; next moves on
            // to the filter step.
            showRectGuide("DEVICE_SEARCH", etRect, etHighlightOptions1, object : OnLayoutInflatedListener {
                override fun onLayoutInflated(view: View?, controller: Controller?) {
                    val goBack = view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)
                    val goNext = view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)
                    goBack?.setOnClickListener { controller?.remove() }
                    goNext?.setOnClickListener {
                        controller?.remove()

                        // 筛选器
                        lifecycleScope.launch {
                            delay(200)
                            val fiterRect = RectF(clInverter.left.toFloat(), clInverter.top + offset, clInverter.right.toFloat(), clInverter.bottom + offset)
                            val filterHighlightOptions =
                                HighlightOptions.Builder()
                                    .isFetchLocationEveryTime(true)
                                    .setRelativeGuide(
                                        RelativeGuide(
                                            R.layout.view_guide_device_3,
                                            Gravity.BOTTOM,
                                            15
                                        )
                                    )
                                    .build()
                            showRectGuide("DEVICE_FILTER", fiterRect, filterHighlightOptions, object :
                                OnLayoutInflatedListener {
                                override fun onLayoutInflated(view: View?, controller: Controller?) {
                                    val goBack = view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)
                                    val goNext = view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)
                                    // The list step is offered only when the adapter has rows,
                                    // because the rectangle below reads rvList.getChildAt(0),
                                    // which is null when the list has no children. Without rows,
                                    // skip is hidden and next becomes a finish button.
                                    if(deviceAdapter.data.size>0){
                                        goBack?.setOnClickListener { controller?.remove() }
                                        goNext?.setOnClickListener {
                                            controller?.remove()
                                            // 列表
                                            lifecycleScope.launch {
                                                delay(200)
                                                // The rectangle is inset 24 dp on each side and is
                                                // as tall as the first visible row, starting at the
                                                // refresh layout's top. For example, top 300, offset
                                                // 100 and a 200 px row give a span from 400 to 600.
                                                val recyclerViewRect = RectF(rvList.left.toFloat() + context?.resources!!.getDimension(R.dimen.dp_24), rlRefresh.top + offset, rvList.right.toFloat() - context?.resources!!.getDimension(R.dimen.dp_24), (rvList.getChildAt(0).height.toFloat() + rlRefresh.top + offset))
                                                val recyclerViewHighlightOptions: HighlightOptions =
                                                    HighlightOptions.Builder()
                                                        .isFetchLocationEveryTime(true)
                                                        .setRelativeGuide(RelativeGuide(R.layout.view_guide_device_4, Gravity.BOTTOM, 15))
                                                        .build()
                                                showRectGuide("DEVICE_LIST", recyclerViewRect, recyclerViewHighlightOptions, object : OnLayoutInflatedListener {
                                                    override fun onLayoutInflated(view: View?, controller: Controller?) {
                                                        val goNext = view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)
                                                        val goFinish = view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)
                                                        goFinish?.setOnClickListener { controller?.remove() }
                                                        goNext?.setOnClickListener {
                                                            controller?.remove()
                                                            // The last next hands over to
                                                            // DeviceListActivity.toLogger, but only when that
                                                            // activity hosts the fragment.
                                                            if(activity is DeviceListActivity) {
                                                                (activity as DeviceListActivity).toLogger()
                                                            }
                                                        }
                                                    }
                                                })

                                            }
                                        }
                                    }else{
                                        goBack?.setOnClickListener { controller?.remove() }
                                        goBack?.visibility = View.GONE
                                        goNext?.text = getString(R.string.公共_完成)
                                        goNext?.setOnClickListener { controller?.remove() }
                                    }
                                }
                            })
                        }
                    }
                }
            })
        }
    }

    /**
     * Builds the same single guide page as showRectGuide, but highlights a View instead of a fixed
     * rectangle and passes an extra value, 12, to the highlight.
     */
    private fun showNextPage(guideType:String, highLightView: View, highlightOptions: HighlightOptions, callback: OnLayoutInflatedListener){
        NewbieGuide.with(this)
            .setLabel(guideType)
            .setShowCounts(1)
            .addGuidePage(
                GuidePage.newInstance().addHighLightWithOptions(highLightView, HighLight.Shape.ROUND_RECTANGLE, 32, 12, highlightOptions)
                    .setLayoutRes(R.layout.view_guide_next_and_complete)
                    .setOnLayoutInflatedListener(callback)
                    .setEverywhereCancelable(false)
            ).build().show()
    }

    /**
     * Highlights a fixed rectangle with a rounded shape. The page cannot be dismissed by tapping
     * elsewhere, so only the listener's buttons close it through controller.remove.
     */
    fun showRectGuide(guideType:String,highLightRectF: RectF, highlightOptions: HighlightOptions, callback: OnLayoutInflatedListener){
        NewbieGuide.with(this)
            .setShowCounts(1)
            .setLabel(guideType)
            .addGuidePage(
                GuidePage.newInstance().addHighLightWithOptions(highLightRectF, HighLight.Shape.ROUND_RECTANGLE, 32, highlightOptions)
                    .setLayoutRes(R.layout.view_guide_next_and_complete)
                    .setOnLayoutInflatedListener(callback)
                    .setEverywhereCancelable(false)
            ).build().show()
    }

}
