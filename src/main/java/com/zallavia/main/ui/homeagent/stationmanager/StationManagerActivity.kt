/*
 * Shows a paged, searchable and filterable station list together with a pie chart and counters for
 * station status. The search text and the five current filter fields feed two view-model requests:
 * stationStatusCount for the chart and listStationForManager for the list. Their results come back
 * through the LiveData that initAction observes. Search edits, pull-to-refresh and a confirmed
 * filter re-issue both requests. Load-more and returning from a child screen only reload the list.
 * initView wires up the adapter and listeners first, and its last step is initAction, which
 * registers the observers before it fires the first requests.
 */
package com.zallavia.main.ui.homeagent.stationmanager

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.daimajia.androidanimations.library.YoYo
import com.github.mikephil.charting.charts.PieChart
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.main.ui.home.alarm.PerData
import com.zallavia.main.ui.home.main.HomeVm
import com.zallavia.main.ui.homeagent.main.bean.HomeInfoBean
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.ui.homeagent.monitor.module.StationVm
import com.zallavia.main.ui.homeagent.stationmanager.adapter.StationManagerAdapter
import com.zallavia.main.ui.homeagent.stationmanager.addstationtype.AddStationTypeActivity
import com.zallavia.main.ui.homeagent.stationmanager.dialog.StationManagerFilterDialog
import com.zallavia.main.ui.station.StationDetailActivity
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.ui.station.microgrip.MicroGridStationActivity
import com.zallavia.main.util.AppUtils
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.PrivilegeType
import com.zallavia.main.util.PrivilegeUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.ArrayList

/**
 * 电站管理
 */
class StationManagerActivity : AppVmActivity<StationVm>() {
    val srlStation by lazy { findViewById<SmartRefreshLayout>(R.id.srlStation) }
    val rvStationList by lazy { findViewById<RecyclerView>(R.id.rvStationList) }
    val llContent by lazy { findViewById<View>(R.id.llContent) }
    val etSearch by lazy { findViewById<AppCompatEditText>(R.id.etSearch) }
    val ivSearch by lazy { findViewById<ImageView>(R.id.ivSearch) }
    val tvNormal by lazy { findViewById<TextView>(R.id.tvNormal) }
    val tvNormalProgress by lazy { findViewById<TextView>(R.id.tvNormalProgress) }
    val tvAbnormal by lazy { findViewById<TextView>(R.id.tvAbnormal) }
    val tvAbnormalProgress by lazy { findViewById<TextView>(R.id.tvAbnormalProgress) }
    val tvOffline by lazy { findViewById<TextView>(R.id.tvOffline) }
    val tvOfflineProgress by lazy { findViewById<TextView>(R.id.tvOfflineProgress) }
    val tvNoDevic by lazy { findViewById<TextView>(R.id.tvNoDevic) }
    val tvNoDevicProgress by lazy { findViewById<TextView>(R.id.tvNoDevicProgress) }
    val tvTotalCount by lazy { findViewById<TextView>(R.id.tvTotalCount) }
    val piechartStation by lazy { findViewById<PieChart>(R.id.piechartStation) }
    val ivAddStation by lazy { findViewById<ImageView>(R.id.ivAddStation) }
    /**
     * Assigned near the end of initView; onRightClick reads it, so opening the filter before
     * initView has run would throw because the property is still uninitialized.
     */
    lateinit var filterDialog: StationManagerFilterDialog.Builder;
    /**
     * Used only by initData to request the user configuration.
     */
    val mHomeVm by lazy { getVM(HomeVm::class.java) }
    /**
     * False while the skeleton layout is the adapter's empty view; set to true the first time the
     * empty/error layout replaces it, so that swap happens at most once.
     */
    var hasEmptyView = false;
    override fun getLayoutId(): Int {
        return R.layout.activity_station_manager
    }

    /**
     * Registered on the search box, so every edit re-queries both the chart counts and the first
     * list page with the current filters; blank text is sent as null rather than as an empty
     * string.
     */
    val textWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // A previous empty page may have switched load-more off, so a new search turns it back
            // on.
            srlStation?.setEnableLoadMore(true)
//            刷新饼图 数据
            mCurrentVM.stationStatusCount(
                lifecycleOwner,
                mContext,
                if (TextUtils.isEmpty(etSearch?.text)) null else etSearch?.text.toString(),
                currentGridType, currentDeviceTypeId,
                currentStatueId, currentCompanyId, currentCustomerId
            )
            refreshData()
        }
    }

    override fun initView() {
        // The keyboard action key only hides the keyboard and returns true to consume the event;
        // the text watcher has already started the search.
        etSearch?.setOnEditorActionListener { v, actionId, event ->
            KeyboardUtils.hideSoftInput(if (mContext is Activity) mContext as Activity else null)
            true
        }
        // Debounced search icon: hides the keyboard and reloads the list only, leaving the chart
        // counts as they are.
        ClickUtil.applySingleDebouncing(ivSearch) {
            KeyboardUtils.hideSoftInput(this)
            refreshData()
        }
        etSearch?.addTextChangedListener(textWatch)
        // An empty no-data text keeps the chart blank until the first status counts arrive.
        piechartStation?.setNoDataText("")
        ChartHelper.setPieChart(mContext, piechartStation)
        // stationType is parsed to an int and mapped through AppUtils.judgeStationType; a mapped
        // value of 7 opens MicroGridStationActivity and any other value opens
        // StationDetailActivity. Both receive stationId and the mapped type, and on return the
        // list reloads whatever the resultCode is.
        stationAdapter.setOnItemClickListener { adapter, view, position ->
            val stationType = stationAdapter.data[position].stationType
            val stationTypeInt = AppUtils.judgeStationType(NumberUtil.parseInt(stationType))
            val stationId = stationAdapter.data[position].stationId
            if (stationTypeInt == 7) {
                val intent = Intent(mContext, MicroGridStationActivity::class.java)
                intent.putExtra("stationId", stationId)
                intent.putExtra("stationType", stationTypeInt)
                startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                        refreshData()
                    }
                })
            } else {
                val intent = Intent(mContext, StationDetailActivity::class.java)
                intent.putExtra("stationId", stationId)
                intent.putExtra("stationType", stationTypeInt)
                startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                        refreshData()
                    }
                })
            }
        }
        rvStationList?.adapter = stationAdapter
        // The skeleton layout stands in while the first page loads; the observers later replace it
        // with the empty/error layout.
        stationAdapter.setEmptyView(R.layout.item_station_manager_list_skeleton)
        // Pull-to-refresh re-enables paging and reloads both the chart counts and the first list
        // page.
        srlStation?.setOnRefreshListener {
            srlStation?.setEnableLoadMore(true)
//            刷新饼图 数据
            mCurrentVM.stationStatusCount(
                this,
                mContext,
                if (TextUtils.isEmpty(etSearch?.text)) null else etSearch?.text.toString(),
                currentGridType, currentDeviceTypeId,
                currentStatueId, currentCompanyId, currentCustomerId
            )
            refreshData()
        }
        // Asks for the next page; refreshData(false) passes isFresh = false and leaves page
        // tracking to the view model.
        srlStation?.setOnLoadMoreListener {
            refreshData(false)
        }

        // Debounced add button; whatever the add flow returns, the list is reloaded from the first
        // page.
        ClickUtil.applySingleDebouncing(ivAddStation) {
            startActivityForResult(
                AddStationTypeActivity::class.java, object : BaseActivity.OnActivityCallback {
                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                        refreshData()
                    }
                }
            )
        }

        // The dialog shares mCurrentVM with this screen. Its height is 85% of the screen, so a
        // 2000 px screen gives (2000 * 0.85).toInt() = 1700.
        filterDialog =
            StationManagerFilterDialog.Builder(this, lifecycleOwner)
                .setVm(mCurrentVM)
                .setHeight((ScreenUtils.getScreenHeight() * 0.85f).toInt())
                .setListener(object : StationManagerFilterDialog.OnListener {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        stationName: String,
                        gridType: String,
                        deviceTypeId: String,
                        statueId: String,
                        companyId: String,
                        customerId: String
                    ) {
                        // The stored selections are reused by every later list, load-more and
                        // chart request until the next confirmation.
                        currentGridType = gridType
                        currentDeviceTypeId = deviceTypeId
                        currentStatueId = statueId
                        currentCompanyId = companyId
                        currentCustomerId = customerId
                        // The watcher is detached so that setText does not fire its own pair of
                        // requests; the requests are issued once below, after it is re-attached.
                        etSearch?.removeTextChangedListener(textWatch)
                        etSearch?.setText(stationName)
                        // When the box has focus, the cursor moves to the end of the newly set
                        // name.
                        etSearch?.let {
                            if (it.isFocused == true) {
                                if (!TextUtils.isEmpty(it.text)) {
                                    val text: Editable? = it.text
                                    it.setSelection(text!!.length)
                                }
                            }
                        }
                        etSearch?.addTextChangedListener(textWatch)
                        srlStation?.setEnableLoadMore(true)
//            刷新饼图 数据
                        mCurrentVM.stationStatusCount(
                            lifecycleOwner,
                            mContext,
                            if (TextUtils.isEmpty(etSearch?.text)) null else etSearch?.text.toString(),
                            currentGridType, currentDeviceTypeId,
                            currentStatueId, currentCompanyId, currentCustomerId
                        )
                        refreshData()
                    }
                })
        initAction()
    }

    /**
     * The title-bar right button opens the filter dialog preloaded with the current search text,
     * or null when the box is empty.
     */
    override fun onRightClick(view: View) {
        super.onRightClick(view)
        val text =
            if (TextUtils.isEmpty(etSearch?.text)) null else etSearch?.text.toString()
        filterDialog.setStationName(text)
        filterDialog.show()
    }

    /**
     * isFresh = true asks for the first page and false for the following one; every call takes the
     * name and filters from the current fields at that moment.
     */
    private fun refreshData(
        isFresh: Boolean = true
    ) {
        mCurrentVM.listStationForManager(
            this,
            mContext,
            isFresh,
            stationName = if (TextUtils.isEmpty(etSearch?.text)) null else etSearch?.text.toString(),
            gridType = currentGridType, deviceTypeId = currentDeviceTypeId,
            statueId = currentStatueId, companyId = currentCompanyId, customerId = currentCustomerId
        )
    }

    private fun initAction() {
        // The view model reports UI events as string action keys; keys not listed here are
        // ignored.
        mCurrentVM.action.observe(this, DataObserver { responseAction ->
            when (responseAction.action) {
                "showToast" -> {
                    toast(responseAction.msg as? String)
                }
                "stopWaiting" -> {
                    hideDialog()
                }
                "startWaiting" -> {
                    showDialog(responseAction.msg as? String)
                }
                "ACTION_GET_LIST_STATION_FAIL" -> {
                    srlStation?.finishRefresh()
                    srlStation?.finishLoadMore()
                    if (!hasEmptyView) {
                        hasEmptyView = true
                        stationAdapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                }
            }
        })
        // Here the area/company result only closes the waiting dialog; its data is not used on
        // this screen.
        mCurrentVM.areaCompanyInfo.observe(this, DataObserver {
            hideDialog()
        })
        // Both spinners stop on every result. An empty page disables load-more as the end of the
        // data, while a null result leaves load-more as it was.
        mCurrentVM.stationInfos.observe(this, DataObserver {
            srlStation?.let { refreshLayout ->
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (it != null) {
                    if (it.isEmpty()) {
                        //没有更多数据了
                        refreshLayout.setEnableLoadMore(false)
                    }
                }
            }

            // On page 1 the adapter's data is replaced, but only when the result casts to
            // MutableList. Later pages are appended. The first page also swaps the skeleton for
            // the empty/error layout, so an empty result shows that layout.
            if (mCurrentVM.page == 1) {
                (it as? MutableList<StationInfo>)?.let { list ->
                    stationAdapter.setNewInstance(list)
                }
                if (!hasEmptyView) {
                    hasEmptyView = true
                    stationAdapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else {
                if (it != null)
                    stationAdapter.addData(it)
            }
        })

        // A null status is ignored. The summary block fades in over 500 ms the first time counts
        // arrive, and old chart values are cleared before the new ones are drawn.
        mCurrentVM.stationStatus.observe(this, DataObserver {
            if (it == null) return@DataObserver
            if (llContent?.visibility == View.GONE) {
                YoYo.with(AlphaAnimator()).duration(500)
                    .playOn(llContent)
                llContent?.visibility = View.VISIBLE
            }
            val pieData = piechartStation?.data
            if (pieData != null) {
                piechartStation?.clearValues()
            }
            dealStationCount(it)
        })
        // Initial load: no search name, with the filter fields still at their empty defaults.
        mCurrentVM.stationStatusCount(
            this,
            mContext,
            null,
            currentGridType, currentDeviceTypeId,
            currentStatueId, currentCompanyId, currentCustomerId
        )
        refreshData()
    }

    /**
     * The total treats null counts as 0, e.g. normal 5, abnormal null, offline 2, noDevice 1 gives
     * 8.
     */
    private fun dealStationCount(statusBean: HomeInfoBean.StationStatus) {
        val sum = (statusBean.normal ?: 0) +(statusBean?.abnormal ?: 0) + (statusBean?.offline ?: 0) + (statusBean?.noDevice ?: 0)
        tvTotalCount?.text = sum.toString()
        tvNormal?.text = statusBean.normal.toString()
        // Each percentage text is the bean's Desc string with "%" appended.
        tvNormalProgress?.text = statusBean.normalDesc + "%"
        tvAbnormal?.text = statusBean.abnormal.toString()
        tvAbnormalProgress?.text = statusBean.abnormalDesc + "%"
        tvOffline?.text = statusBean.offline.toString()
        tvOfflineProgress?.text = statusBean.offlineDesc + "%"
        tvNoDevic?.text = statusBean.noDevice.toString()
        tvNoDevicProgress?.text = statusBean.noDeviceDesc + "%"
        // A slice is added only for a count above 0, so zero or null categories take no space in
        // the chart. The order is normal, abnormal, offline, no device, each with its own color
        // resource.
        val data = ArrayList<PerData>()
        if ((statusBean.normal ?: 0) > 0) {
            data.add(
                PerData(
                    statusBean.normal!!.toFloat(),
                    statusBean.normal.toString(),
                    ContextCompat.getColor(this, R.color.kh_sub_color_green_38dab8),
                    PointUIType.YX_ALARM_INSIDE
                )
            )
        }
        if ((statusBean.abnormal ?: 0) > 0) {
            data.add(
                PerData(
                    statusBean.abnormal!!.toFloat(),
                    statusBean.abnormal.toString(),
                    ContextCompat.getColor(this, R.color.kh_sub_color_red_f46262),
                    PointUIType.YX_ALARM_INSIDE
                )
            )
        }
        if ((statusBean.offline ?: 0) > 0) {
            data.add(
                PerData(
                    statusBean.offline!!.toFloat(),
                    statusBean.offline.toString(),
                    ContextCompat.getColor(this, R.color.kh_neutral_color_black_909cbe),
                    PointUIType.YX_ALARM_INSIDE
                )
            )
        }
        if ((statusBean.noDevice ?: 0) > 0) {
            data.add(
                PerData(
                    statusBean.noDevice!!.toFloat(),
                    statusBean.noDevice.toString(),
                    ContextCompat.getColor(this, R.color.kh_primary_color_blue_40a4d6),
                    PointUIType.YX_ALARM_INSIDE
                )
            )
        }
        // The `!!` throws if the chart view cannot be found.
        ChartHelper.setPieChartData(mContext, piechartStation!!, data)
        // The minimum widths are reset to 0 so the labels can shrink to fit their new text before
        // being measured again; otherwise the previous maximum would stay in force.
        tvNormal?.minWidth = 0
        tvAbnormal?.minWidth = 0
        tvOffline?.minWidth = 0
        tvNoDevic?.minWidth = 0
        // align the four count labels to the widest one once they have been laid out
        tvNormal?.postDelayed({
            val normalWidth = tvNormal?.width ?: 0
            val abnormalWidth = tvAbnormal?.width ?: 0
            val offlineWidth = tvOffline?.width ?: 0
            val noDevicWidth = tvNoDevic?.width ?: 0
            val max = intArrayOf(normalWidth,abnormalWidth,offlineWidth,noDevicWidth).maxOrNull()?:0
            if (max>0) {
                tvNormal?.minWidth = max
                tvAbnormal?.minWidth = max
                tvOffline?.minWidth = max
                tvNoDevic?.minWidth = max
            }
        }, 30)
    }

    /**
     * The five filter values start empty and change only when the filter dialog is confirmed; they
     * are passed unchanged to both the list and the chart requests.
     */
    var currentGridType: String = ""
    var currentDeviceTypeId: String = ""
    var currentStatueId: String = ""
    var currentCompanyId: String = ""
    var currentCustomerId: String = ""
    /**
     * Requests the user configuration, and hides the add-station button when the userManager
     * privilege is missing at this point.
     */
    override fun initData() {
        mHomeVm.getUserConfig(lifecycleOwner, context);
        if(!PrivilegeUtil.hasPriviege(PrivilegeType.userManager)) {
            ivAddStation?.visibility=View.GONE
        };
    }

    /**
     * The watcher is detached before the activity is torn down.
     */
    override fun onDestroy() {
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }

    /**
     * Created on first access, which happens in initView when the click listener is set.
     */
    val stationAdapter by lazy {
        StationManagerAdapter()
    }
}
