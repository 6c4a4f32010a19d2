/*
 * Shows a searchable, filterable, paged list of devices, with bars above it that compare the
 * online and offline counts and the normal and abnormal counts. Each change to a query value runs
 * the same pair of calls: getInverterStatus for the summary counts, then refreshData for the first
 * list page. The current* fields hold the shared query. The search box, the filter dialog,
 * pull-to-refresh, load-more and launch extras all feed that query. Three LiveData observers in
 * initAction handle the view model's results: failures, list pages, and count totals.
 */
package com.zallavia.main.ui.homeagent.invertermanager

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.main.ui.device.detail.DEVICE_TYPE_CPV
import com.zallavia.main.ui.device.detail.DEVICE_TYPE_OTHER
import com.zallavia.main.ui.device.detail.DEVICE_TYPE_STORAGE
import com.zallavia.main.ui.device.detail.DeviceDetailActivity
import com.zallavia.main.ui.homeagent.invertermanager.adapter.InverterManagerAdapter
import com.zallavia.main.ui.homeagent.invertermanager.dialog.InverterManagerFilterDialog
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.main.bean.InverterInfo
import com.zallavia.main.ui.homeagent.monitor.bean.DeviceInfo
import com.zallavia.main.ui.homeagent.monitor.module.FocusOnVm
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The view model is typed as FocusOnVm. List data, the page number and the count totals come back
 * only through its LiveData, so every request here returns nothing and is picked up by the
 * observers.
 */
class InverterManagerActivity : AppVmActivity<FocusOnVm>() {

    /**
     * Each view is looked up lazily and typed nullable, so every use goes through a safe call and
     * is skipped if the layout lacks that id.
     */
    val srlInverter: SmartRefreshLayout? by lazy { findViewById(R.id.srlInverter) }
    val rvInverterList: RecyclerView? by lazy { findViewById(R.id.rvInverterList) }
    val llContent: View? by lazy { findViewById(R.id.llContent) }
    val etSearch: AppCompatEditText? by lazy { findViewById(R.id.etSearch) }
    val ivSearch: ImageView? by lazy { findViewById(R.id.ivSearch) }
    val tvInverterCount: TextView? by lazy { findViewById(R.id.tvInverterCount) }
    val tvInverterOnline: TextView? by lazy { findViewById(R.id.tvInverterOnline) }
    val tvInverterOffline: TextView? by lazy { findViewById(R.id.tvInverterOffline) }
    val tvInverterOnlineProgress: TextView? by lazy { findViewById(R.id.tvInverterOnlineProgress) }
    val tvInverterOfflineProgress: TextView? by lazy { findViewById(R.id.tvInverterOfflineProgress) }
    val tvInverterOnlineProgressDesc: TextView? by lazy { findViewById(R.id.tvInverterOnlineProgressDesc) }
    val tvInverterOfflineProgressDesc: TextView? by lazy { findViewById(R.id.tvInverterOfflineProgressDesc) }
    val tvInverterNormal: TextView? by lazy { findViewById(R.id.tvInverterNormal) }
    val tvInverterAbnormal: TextView? by lazy { findViewById(R.id.tvInverterAbnormal) }
    val tvInverterNormalProgress: TextView? by lazy { findViewById(R.id.tvInverterNormalProgress) }
    val tvInverterAbnormalProgress: TextView? by lazy { findViewById(R.id.tvInverterAbnormalProgress) }
    val tvInverterNormalProgressDesc: TextView? by lazy { findViewById(R.id.tvInverterNormalProgressDesc) }
    val tvInverterAbnormalProgressDesc: TextView? by lazy { findViewById(R.id.tvInverterAbnormalProgressDesc) }
    val inverterAdapter: InverterManagerAdapter by lazy { InverterManagerAdapter() }
    /**
     * Starts false so the skeleton empty view set in initView shows until the first list page or
     * failure arrives. After that it stays true and the empty view is swapped only once.
     */
    var hasEmptyView = false
    override fun getLayoutId() = R.layout.activity_inverter_manager
    override fun initView() {
        // Only hides the keyboard and returns true to consume the action. Searching is driven by
        // textWatch, not by the editor action.
        etSearch?.setOnEditorActionListener { v, actionId, event ->
            KeyboardUtils.hideSoftInput(mContext as? Activity)
            true
        }
        // The icon search re-queries only the list, with the current filters. The summary counts
        // are not refreshed here.
        ClickUtil.applySingleDebouncing(ivSearch) {
            KeyboardUtils.hideSoftInput(this@InverterManagerActivity)
            refreshData()
        }
        etSearch?.addTextChangedListener(textWatch)
        // Maps the tapped device to a detail-screen type. Storage is checked before other, and
        // anything matching neither falls through to the inverter type.
        inverterAdapter.setOnItemClickListener { adapter, view, position ->
            val deviceType = inverterAdapter.getItem(position)
            val type = if (mCurrentVM.isStorageDevice(deviceType.deviceType)) {
                //储能
                DEVICE_TYPE_STORAGE.toString()
            } else if (mCurrentVM.isOtherDevice(deviceType.deviceType)) {
                //其他
                DEVICE_TYPE_OTHER.toString()
            } else {
                //逆变器
                DEVICE_TYPE_CPV.toString()
            }
            val intent = Intent(activity, DeviceDetailActivity::class.java).apply {
                putExtra("deviceId", deviceType.deviceId.toString())
                // A device without a stationId is passed as 0L.
                putExtra("stationId", deviceType.stationId?.toLong() ?: 0L)
                putExtra("deviceType", type)
                putExtra("deviceName", deviceType.deviceTypeDesc)
            }
            startActivity(intent)
        }
        rvInverterList?.adapter = inverterAdapter
        // A skeleton placeholder layout is used as the empty view until real data or a failure
        // replaces it.
        inverterAdapter.setEmptyView(R.layout.item_inverter_manager_list_skeleton)
        srlInverter?.setOnRefreshListener {
            // Re-enables load-more, because an empty page earlier in the inverterInfos observer
            // disables it.
            srlInverter?.setEnableLoadMore(true)
            mCurrentVM.getInverterStatus(
                mContext,
                lifecycleOwner,
                currentDeviceSn,
                currentDeviceTypeId,
                currentStatueId,
                currentStationId,
                currentCompanyId,
                currentCollectId
            )
            refreshData()
        }
        // Passes isFresh false so the view model fetches the next page instead of restarting at
        // page one.
        srlInverter?.setOnLoadMoreListener { refreshData(false) }
        // The dialog is built once here and reused by onRightClick and initData. Its height is 85%
        // of the screen, for example 1700 px on a 2000 px screen.
        filterDialog = InverterManagerFilterDialog.Builder(context, lifecycleOwner)
            .setVm(mCurrentVM)
            .setHeight((ScreenUtils.getScreenHeight() * 0.85F).toInt())
            .setListener(object : InverterManagerFilterDialog.OnListener {
                override fun onSelected(
                    dialog: BaseDialog?,
                    sn: String,
                    companyId: String,
                    stationId: String,
                    collectorId: String,
                    deviceType: String,
                    deviceStatus: String
                ) {
                    // Stores every filter value except sn. sn reaches currentDeviceSn only through
                    // the setText call below.
                    currentDeviceTypeId = deviceType
                    currentStatueId = deviceStatus
                    currentStationId = stationId
                    currentCompanyId = companyId
                    currentCollectId = collectorId
                    // setText runs textWatch synchronously, which copies sn into currentDeviceSn
                    // before the requests that follow.
                    etSearch?.setText(sn)
                    // Puts the cursor at the end of the new text, but only while the box has focus
                    // and is non-empty.
                    if (etSearch?.isFocused == true && !TextUtils.isEmpty(etSearch?.text)) {
                        etSearch?.setSelection(etSearch?.text!!.length)
                    }
                    srlInverter?.setEnableLoadMore(true)
                    mCurrentVM.getInverterStatus(
                        mContext,
                        lifecycleOwner,
                        currentDeviceSn,
                        currentDeviceTypeId,
                        currentStatueId,
                        currentStationId,
                        currentCompanyId,
                        currentCollectId
                    )
                    refreshData()
                }
            })

        // Observers are registered last, after the adapter and listeners exist.
        initAction()
    }

    /**
     * Assigned in initView, so initData and onRightClick need initView to have run first.
     */
    lateinit var filterDialog: InverterManagerFilterDialog.Builder

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        // Hands the current search text to the dialog, with null treated as an empty string, so
        // the dialog starts from what is typed.
        filterDialog.setCurrentInverterName((etSearch?.text ?: "").toString()).show()
    }

    /**
     * The query state is shared by the watcher, the filter dialog, refresh, load-more and
     * initData. Empty strings mean the filter is not applied.
     */
    var currentDeviceSn = ""
    var currentDeviceTypeId = ""
    var currentStatueId = ""
    var currentStationId = ""
    var currentCompanyId = ""
    var currentCollectId = ""
    val textWatch: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Fires on every edit, so each keystroke triggers a count request and a first-page list
        // request.
        override fun afterTextChanged(s: Editable?) {
            srlInverter?.setEnableLoadMore(true)
            // A null or empty box becomes "", so the query never carries null.
            currentDeviceSn = if (TextUtils.isEmpty(etSearch?.text)) "" else etSearch!!.text.toString()
            mCurrentVM.getInverterStatus(
                mContext,
                lifecycleOwner,
                currentDeviceSn,
                currentDeviceTypeId,
                currentStatueId,
                currentStationId,
                currentCompanyId,
                currentCollectId
            )
            refreshData()
        }
    }

    /**
     * Always sends the full set of current filters, so paging keeps the same query. Only isFresh
     * changes between a restart and a next page.
     */
    private fun refreshData(isFresh: Boolean = true) {
        mCurrentVM.listDeviceForInverterManager(
            mContext,
            this,
            isFresh,
            deviceSn = currentDeviceSn,
            deviceTypeId = currentDeviceTypeId,
            deviceStatueId = currentStatueId,
            stationId = currentStationId,
            companyId = currentCompanyId,
            collectId = currentCollectId
        )
    }

    private fun initAction() {
        mCurrentVM.action.observe(this) { t: HomeAgentAction? ->
            if (t == null) return@observe
            when (t.action) {
                "showToast" -> toast(t.msg as? String)
                "ACTION_GET_LIST_STATION_FAIL" -> {
                    // Stops both spinners so a failed request does not leave the refresh header or
                    // the load-more footer running.
                    srlInverter?.apply {
                        finishRefresh()
                        finishLoadMore()
                    }
                    if (!hasEmptyView) {
                        hasEmptyView = true
                        inverterAdapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                }
            }
        }
        // A non-null empty page means there is nothing more to load, so load-more is turned off
        // until the next new query.
        mCurrentVM.inverterInfos.observe(this) { list ->
            srlInverter?.apply {
                finishRefresh()
                finishLoadMore()
                if (list != null && list.isEmpty()) {
                    setEnableLoadMore(false)
                }
            }
            // The view model's page decides the case: page 1 replaces the adapter contents, and
            // later pages append. The cast to MutableList is safe-called, so a list of another
            // type leaves the first page unchanged.
            if (mCurrentVM.page == 1) {
                (list as? MutableList<DeviceInfo>)?.let { inverterAdapter.setNewInstance(it) }
                if (!hasEmptyView) {
                    hasEmptyView = true
                    inverterAdapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else {
                // Later pages are appended, and a null list adds nothing.
                list?.let { inverterAdapter.addData(it as MutableList<DeviceInfo>) }
            }
        }

        // Null totals are ignored, so the bars keep their previous values.
        mCurrentVM.inverterCountInfos.observe(this) {
            it?.let {
                refreshInverterInfo(it)
            }
        }
    }

    override fun initData() {
        // When the screen is opened with a non-empty collectorId, that collector becomes the
        // starting filter and is also preset in the dialog along with collectorSn.
        intent.getStringExtra("collectorId").let {
            val collectorSn = intent.getStringExtra("collectorSn")
            if (!TextUtils.isEmpty(it)) {
                currentCollectId = it!!
                filterDialog.setCollectId(currentCollectId, collectorSn)
            }
        }
        // The first load, with the same call pair used by every other query change.
        mCurrentVM.getInverterStatus(
            mContext,
            lifecycleOwner,
            currentDeviceSn,
            currentDeviceTypeId,
            currentStatueId,
            currentStationId,
            currentCompanyId,
            currentCollectId
        )
        refreshData()
    }

    private fun refreshInverterInfo(inverterInfo: InverterInfo.StationStatus) {
        // The summary block fades in over 500 ms the first time totals arrive, and is left alone
        // on later updates.
        if (llContent?.visibility == View.GONE) {
            YoYo.with(AlphaAnimator()).duration(500).playOn(llContent)
            llContent?.visibility = View.VISIBLE
        }
        // A null total is shown as 0.
        val total = inverterInfo.total ?: 0
        tvInverterCount?.text = "${getString(R.string.总数)}:$total"
        tvInverterOnline?.text = ("${inverterInfo.online}")
        tvInverterOffline?.text = ("${inverterInfo.offline}")
        // Both counts are turned into shares with null counted as 0, then rounded to one decimal
        // place for the labels and the bar weights. Because LinearLayout weights are relative,
        // shares of 75.0 and 25.0 give the bars a 3:1 width split.
        var weights = NumberUtil.getPercentValue(intArrayOf(
            inverterInfo.online ?: 0,
            (inverterInfo.offline ?: 0)
        ))
        val onlineWeight = NumberUtil.parseDoubleScale("${weights[0]}", 1, false)
        val onlineParams = tvInverterOnlineProgress?.layoutParams as? LinearLayout.LayoutParams
        tvInverterOnlineProgressDesc?.text = "${onlineWeight}%"
        val offlineWeight = NumberUtil.parseDoubleScale("${weights[1]}", 1, false)
        val offlineParams = tvInverterOfflineProgress?.layoutParams as? LinearLayout.LayoutParams
        tvInverterOfflineProgressDesc?.text = ("${offlineWeight}%")
        // Split the bar evenly when there is nothing to count
        if ((inverterInfo.online ?: 0) + (inverterInfo.offline ?: 0) == 0) {
            onlineParams?.weight = "50.0".toFloat()
            offlineParams?.weight = "50.0".toFloat()
        } else {
            onlineParams?.weight = onlineWeight.toFloat()
            offlineParams?.weight = offlineWeight.toFloat()
        }
        // The params are set back on the views so the changed weights take effect in layout.
        tvInverterOnlineProgress?.layoutParams = onlineParams
        tvInverterOfflineProgress?.layoutParams = offlineParams

        tvInverterNormal?.text = ("${inverterInfo.normal}")
        tvInverterAbnormal?.text = ("${inverterInfo.abnormal}")
        // Repeats the online/offline steps for the normal and abnormal counts, reusing the weights
        // variable.
        weights = NumberUtil.getPercentValue(intArrayOf(inverterInfo.normal ?: 0, (inverterInfo.abnormal ?: 0)))
        val normalWeight = NumberUtil.parseDoubleScale("${weights[0]}", 1, false)
        var normalParams =
            tvInverterNormalProgress?.layoutParams as? LinearLayout.LayoutParams
        tvInverterNormalProgressDesc?.text = ("${normalWeight}%")
        val abnormalWeight = NumberUtil.parseDoubleScale("${weights[1]}", 1, false)
        var abnormalParams =
            tvInverterAbnormalProgress?.layoutParams as? LinearLayout.LayoutParams
        tvInverterAbnormalProgressDesc?.text = ("${abnormalWeight}%")
        // With both counts at zero, each bar gets weight 50.0, so they split the width equally.
        if ((inverterInfo.normal ?: 0) + (inverterInfo.abnormal ?: 0) == 0) {
            normalParams?.weight = "50.0".toFloat()
            abnormalParams?.weight = "50.0".toFloat()
        } else {
            normalParams?.weight = normalWeight.toFloat()
            abnormalParams?.weight = abnormalWeight.toFloat()
        }
        tvInverterNormalProgress?.layoutParams = normalParams
        tvInverterAbnormalProgress?.layoutParams = abnormalParams
    }

    /**
     * The watcher is removed before super.onDestroy, so text changes during teardown no longer
     * send requests.
     */
    override fun onDestroy() {
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }
}
