/*
 * Shows a paged list of stations that the user can narrow by status, through a filter dialog and
 * by a search keyword, and opens a screen for a tapped station. Every control writes its choice
 * into StationVm fields (stationStatue, stationCapacity, stationType, stationKeyWord), re-enables
 * load-more and asks the view model for page one. Results arrive on the view model's action
 * stream, where initObserver replaces or appends adapter data. The four status icons and the
 * dialog share stationStatue, so a pick in one is reflected by the other. When
 * LocalUserManager.isSimpleUser() is true, the icons only toast and every returned station is
 * shown with status 2.
 */
package com.zallavia.main.ui.station

import android.content.Intent
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.BaseActivity.OnActivityCallback
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.ui.search.SearchHistoryActivity
import com.zallavia.main.ui.device.DeviceVm
import com.zallavia.main.ui.home.main.bean.PlantListInfo
import com.zallavia.main.ui.station.microgrip.MicroGridStationActivity
import com.zallavia.main.util.AppUtils
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * @description:电站列表
 */
class StationListActivity : AppVmActivity<StationVm>() {

    override fun getLayoutId() = R.layout.activity_station_list

    val ivBack by lazy { findViewById<AppCompatImageView>(R.id.iv_station_list_back) }

    val etSearch by lazy { findViewById<AppCompatTextView>(R.id.et_station_search) }

    val ivIdle: AppCompatImageView by lazy { findViewById(R.id.iv_station_statue_idle) }
    val ivOffline: AppCompatImageView by lazy { findViewById(R.id.iv_station_statue_offline) }
    val ivNormal: AppCompatImageView by lazy { findViewById(R.id.iv_station_statue_normal) }
    val ivAbnormal: AppCompatImageView by lazy { findViewById(R.id.iv_station_statue_abnormal) }
    val ivFilter: AppCompatTextView by lazy {  findViewById(R.id.iv_station_filter) }

    val rvStationList by lazy { findViewById<RecyclerView>(R.id.rv_station_list) }

    val srlStation by lazy { findViewById<SmartRefreshLayout>(R.id.srl_station) }

    val stationAdapter: StationListAdapter by lazy { StationListAdapter() }

    /**
     * Holds the four status icons once initView adds them; setFilterIconSelect and the dialog
     * listener walk it so at most one icon stays selected.
     */
    val filterIconList = arrayListOf<AppCompatImageView>()

    /**
     * Read from the launching intent; when true the screen opens with the abnormal status "3"
     * preselected.
     */
    var fromError = false

    /**
     * Built in initView before initListener runs; the filter click handler reads it, so
     * initListener must stay after the builder.
     */
    lateinit var filterDialog:StationFilterDialog.Builder

    /**
     * False until the first list response, success or failure; until then the skeleton layout is
     * the adapter's empty view, afterwards the empty-or-error layout.
     */
    var hasEmptyView = false

    val deviceVm: DeviceVm by lazy { getVM(DeviceVm::class.java) }

    override fun initView() {
        fromError = intent.getBooleanExtra("fromError", false)
        // Runs before the icons are tagged and added to filterIconList, so setFilterIconSelect
        // only flips ivAbnormal on and sets stationStatue to "3".
        if (fromError){
            setFilterIconSelect(ivAbnormal, "3")
        }
        ImmersionBar.setStatusBarView(this, findViewById(R.id.v_statue))
        // Tags are the status codes sent as stationStatue: idle "1", normal "2", abnormal "3",
        // offline "4"; the dialog listener compares them with its chosen status.
        filterIconList.add(ivIdle.apply { tag = "1" })
        filterIconList.add(ivOffline.apply { tag = "4" })
        filterIconList.add(ivNormal.apply { tag = "2" })
        filterIconList.add(ivAbnormal.apply { tag = "3" })
        rvStationList?.apply {
            layoutManager = LinearLayoutManager(this@StationListActivity)
        }
        rvStationList?.adapter = stationAdapter
        // Skeleton placeholder shown while the first load runs; initObserver swaps it out once a
        // response arrives.
        stationAdapter.setEmptyView(R.layout.item_station_list_skeleton)

        // Dialog height is 80% of the screen, for example 1600 px on a 2000 px screen.
        filterDialog = StationFilterDialog.Builder(mContext,lifecycleOwner)
            .setHeight((ScreenUtils.getScreenHeight() * 0.8f).toInt())
            .setVm(mCurrentVM)
            .setListener(object : StationFilterDialog.OnListener {
                override fun onSelected(dialog: BaseDialog?, deviceType: String, stationStatus: String, stationVolume: String) {
                    mCurrentVM?.stationStatue = stationStatus
                    mCurrentVM?.stationCapacity = stationVolume
                    mCurrentVM?.stationType = deviceType
                    // Selects the icon whose tag equals the chosen status and clears the rest; a
                    // status matching no tag, such as "", leaves all four unselected.
                    for (i in 0 until filterIconList.size) {
                        filterIconList[i].isSelected = filterIconList[i].tag == stationStatus
                    }
                    // An earlier empty page turns load-more off, so each fresh request turns it
                    // back on before fetching page one.
                    srlStation?.setEnableLoadMore(true)
                    mCurrentVM.getStationList(lifecycleOwner,mContext,isFresh = true)
                }
            })
        initListener()
    }

    private fun initListener() {
        // Opens the dialog only if it is not already showing, then pushes the current
        // stationStatue so it reflects a status picked through the icons.
        ClickUtil.applySingleDebouncing(ivFilter) {
            if (!filterDialog.isShowing){
                filterDialog.show()
                filterDialog.setCurrentSelectStatue(mCurrentVM.stationStatue)
            }
        }
        srlStation?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                srlStation?.setEnableLoadMore(true)
                mCurrentVM.getStationList(lifecycleOwner,mContext,isFresh = true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mCurrentVM.getStationList(lifecycleOwner,mContext,isFresh = false)
            }
        })
        // The four icon handlers differ only in icon and code: for simple users they toast,
        // otherwise they toggle the icon and reload page one with the new stationStatue.
        ClickUtil.applySingleDebouncing(ivIdle) {
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            }else{
                setFilterIconSelect(ivIdle, "1")
                srlStation?.setEnableLoadMore(true)
                mCurrentVM.getStationList(lifecycleOwner,mContext,isFresh = true)
            }
        }
        ClickUtil.applySingleDebouncing(ivOffline) {
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            }else{
                setFilterIconSelect(ivOffline, "4")
                srlStation?.setEnableLoadMore(true)
                mCurrentVM.getStationList(lifecycleOwner,mContext,isFresh = true)
            }
        }
        ClickUtil.applySingleDebouncing(ivNormal) {
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            }else{
                setFilterIconSelect(ivNormal, "2")
                srlStation?.setEnableLoadMore(true)
                mCurrentVM.getStationList(lifecycleOwner,mContext,isFresh = true)
            }
        }
        ClickUtil.applySingleDebouncing(ivAbnormal) {
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            }else{
                setFilterIconSelect(ivAbnormal, "3")
                srlStation?.setEnableLoadMore(true)
                mCurrentVM.getStationList(lifecycleOwner,mContext,isFresh = true)
            }
        }
        ClickUtil.applySingleDebouncing(etSearch) {
            val intentSearch = Intent(mContext, SearchHistoryActivity::class.java)
            // Only a RESULT_OK return sets stationKeyWord and the shown text and reloads page one;
            // any other result keeps the previous keyword.
            intentSearch.putExtra("searchType", 0)
            intentSearch.putExtra("inputKey", etSearch?.text.toString())
            startActivityForResult(intentSearch, object : OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    if (resultCode == RESULT_OK) {
                        val keyword = data?.getStringExtra("keyword")
                        mCurrentVM.stationKeyWord = keyword.toString()
                        etSearch?.text = keyword
                        srlStation?.setEnableLoadMore(true)
                        mCurrentVM.getStationList(lifecycleOwner,mContext,isFresh = true)
                    }
                }
            })
        }
        ClickUtil.applySingleDebouncing(ivBack) { finish() }
        stationAdapter.setOnItemClickListener { adapter, view, i ->
            val stationType = AppUtils.judgeStationType(NumberUtil.parseInt(stationAdapter.data[i].stationType))
            val stationId = stationAdapter.data[i].stationId
            // stationType is what AppUtils.judgeStationType returns for the parsed raw type; 4, 6
            // and 7 open the micro-grid screen, every other value the detail screen.
            if (stationType == 4 || stationType == 6 || stationType == 7) {
                val intent = Intent(mContext, MicroGridStationActivity::class.java)
                intent.putExtra("stationId", stationId)
                intent.putExtra("stationType", stationType)
                startActivity(intent)
            } else {
                val intent = Intent(mContext, StationDetailActivity::class.java)
                intent.putExtra("stationId", stationId)
                intent.putExtra("stationType", stationType)
                // Only the detail screen is started for a result; RESULT_OK there triggers a
                // pull-refresh, which goes through onRefresh and reloads page one.
                startActivityForResult(intent,object : OnActivityCallback {
                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                        if (resultCode == RESULT_OK){
                            srlStation?.setEnableLoadMore(true)
                            srlStation?.autoRefresh()
                        }
                    }
                })
            }
        }
    }

    override fun initData() {
        // Starts the pull-refresh after a 1000 ms delay, which fires onRefresh to load page one.
        srlStation?.autoRefresh(1000)
        initObserver()
    }

    /**
     * Overwrites each returned station's status with 2 before it reaches the adapter, so a page of
     * three stations shows three with status 2.
     */
    private fun dealWithExampleData(data:PlantListInfo){
        data.result.forEach {
            it.stationStatus = 2
        }
    }

    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver { data ->
            when (data.action) {
                "showToast" -> toast(data.msg as? String)
                "ACTION_GET_STATION_LIST_SUCCESS" -> {
                    // A msg that is not a PlantListInfo drops the event without finishing the
                    // refresh or load-more animation.
                    val data = data.msg as? PlantListInfo ?: return@DataObserver
                    if (LocalUserManager.isSimpleUser()){
                        dealWithExampleData(data)
                    }
                    // stationIndex == 1 replaces the list and any later page appends. Refresh,
                    // filter and search calls pass isFresh = true, while only onLoadMore passes
                    // false.
                    if (mCurrentVM.stationIndex == 1) {
                        stationAdapter.setNewInstance(data.result)
                    } else {
                        stationAdapter.addData(data.result)
                    }
                    // An empty page means nothing more to load; load-more stays off until a fresh
                    // request re-enables it.
                    if (data.result.size == 0){
                        srlStation?.setEnableLoadMore(false)
                    }
                    // The skeleton is swapped for the empty-or-error layout only once, on the
                    // first response.
                    if (!hasEmptyView){
                        hasEmptyView = true
                        stationAdapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                    // Both finish calls run because the handler does not track whether a refresh
                    // or a load-more started the request.
                    srlStation?.finishLoadMore()
                    srlStation?.finishRefresh()
                }
                "ACTION_GET_STATION_LIST_FAIL" ->{
                    // A failed request still ends the skeleton state and both animations, leaving
                    // the current list unchanged.
                    if (!hasEmptyView){
                        hasEmptyView = true
                        stationAdapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                    srlStation?.finishLoadMore()
                    srlStation?.finishRefresh()
                }
            }
        })
    }

    /**
     * Clears every other icon, flips this one, then sets stationStatue to type if it ends selected
     * or "" if not; with idle selected, tapping idle gives none selected and "", tapping offline
     * gives offline selected and "4".
     */
    private fun setFilterIconSelect(icon: AppCompatImageView, type: String) {
        filterIconList.forEach {
            if (it.hashCode() != icon.hashCode()) {
                it.isSelected = false
            }
        }
        icon.isSelected = !icon.isSelected
        if (icon.isSelected){
            mCurrentVM.stationStatue = type
        }else{
            mCurrentVM.stationStatue = ""
        }
    }

    /**
     * Reloads page one with the current filters and keyword every time the screen comes back to
     * the foreground, re-enabling load-more first.
     */
    override fun onResume() {
        super.onResume()
        srlStation?.setEnableLoadMore(true)
        mCurrentVM.getStationList(lifecycleOwner,mContext,isFresh = true)
    }
}
