/*
 * Shows a searchable, filterable, paged list of collectors, with online/offline and
 * normal/abnormal counts drawn as percentage bars. The filter state lives in the six current*
 * fields plus the search text. Typing, pull-to-refresh and confirming the filter dialog each send
 * that state to both the view model's count call and its list call; the search icon reloads only
 * the list. Results come back through the LiveData observers that initAction registers before it
 * sends the first requests. Those observers stop the refresh animations, replace or append adapter
 * rows depending on the view model's page, and redraw the statistics.
 */
package com.zallavia.main.ui.homeagent.collectmanager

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
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.main.ui.homeagent.collectmanager.adapter.CollectManagerAdapter
import com.zallavia.main.ui.homeagent.collectmanager.bean.CollectDeviceBean
import com.zallavia.main.ui.homeagent.collectmanager.bean.CollectStatisticsInfo
import com.zallavia.main.ui.homeagent.collectmanager.detail.CollectDetailActivity
import com.zallavia.main.ui.homeagent.collectmanager.dialog.CollectManagerFilterDialog
import com.zallavia.main.ui.homeagent.collectmanager.module.CollectManagerVM
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * description：采集器管理
 */
class CollectManagerActivity : AppVmActivity<CollectManagerVM>() {

    /**
     * Each view is looked up lazily on first access, so none may be touched before the layout from
     * getLayoutId is in place.
     */
    val srlInverter by lazy { findViewById<SmartRefreshLayout>(R.id.srlInverter) }
    val rvInverterList by lazy { findViewById<RecyclerView>(R.id.rvInverterList) }
    val llContent by lazy { findViewById<View>(R.id.llContent) }
    val etSearch by lazy { findViewById<AppCompatEditText>(R.id.etSearch) }
    val ivSearch by lazy { findViewById<ImageView>(R.id.ivSearch) }
    private val tvCollectorCount by lazy { findViewById<TextView>(R.id.tvCollectorCount) }
    private val tvCollectorOnline by lazy { findViewById<TextView>(R.id.tvCollectorOnline) }
    private val tvCollectorOffline by lazy { findViewById<TextView>(R.id.tvCollectorOffline) }
    /**
     * The four *Progress views serve as bar segments whose LinearLayout weight is set in
     * refreshCollectorInfo; the matching *ProgressDesc views show the percentage text.
     */
    private val tvCollectorOnlineProgress by lazy { findViewById<TextView>(R.id.tvCollectorOnlineProgress) }
    private val tvCollectorOfflineProgress by lazy { findViewById<TextView>(R.id.tvCollectorOfflineProgress) }
    private val tvCollectorOnlineProgressDesc by lazy { findViewById<TextView>(R.id.tvCollectorOnlineProgressDesc) }
    private val tvCollectorOfflineProgressDesc by lazy { findViewById<TextView>(R.id.tvCollectorOfflineProgressDesc) }
    private val tvCollectorNormal by lazy { findViewById<TextView>(R.id.tvCollectorNormal) }
    private val tvCollectorAbnormal by lazy { findViewById<TextView>(R.id.tvCollectorAbnormal) }
    private val tvCollectorNormalProgress by lazy { findViewById<TextView>(R.id.tvCollectorNormalProgress) }
    private val tvCollectorAbnormalProgress by lazy { findViewById<TextView>(R.id.tvCollectorAbnormalProgress) }
    private val tvCollectorNormalProgressDesc by lazy { findViewById<TextView>(R.id.tvCollectorNormalProgressDesc) }
    private val tvCollectorAbnormalProgressDesc by lazy { findViewById<TextView>(R.id.tvCollectorAbnormalProgressDesc) }

    /**
     * Assigned in initView, so onRightClick reaching it before initView would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var filterDialog: CollectManagerFilterDialog.Builder

    val inverterAdapter: CollectManagerAdapter by lazy { CollectManagerAdapter() }
    /**
     * The first empty view is a skeleton placeholder; this flag ensures the switch to the
     * empty/error layout happens only once, on the first list result or failure.
     */
    var hasEmptyView = false

    //设备类型
    var currentCollectorType = ""

    //在离线状态
    var currentOnline = ""

    //运行状态
    var currentActive = ""

    //电站
    var currentStationId = ""

    //运营公司
    var currentCompanyId = ""

    //软件版本
    var currentSoftwareVersion = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_collect_manager
    }

    override fun initView() {
        // The keyboard action only hides the keyboard and consumes the event; it starts no search
        // itself, because textWatch already reloads on every edit.
        etSearch?.setOnEditorActionListener { v, actionId, event ->
            KeyboardUtils.hideSoftInput(mContext as? Activity)
            return@setOnEditorActionListener true
        }
        // textWatch is initialised at construction, so it already exists here; it is removed again
        // in onDestroy.
        etSearch?.addTextChangedListener(textWatch)
        // The search icon reloads only the list, not the statistics counts.
        ClickUtil.applySingleDebouncing(ivSearch) {
            KeyboardUtils.hideSoftInput(this@CollectManagerActivity)
            refreshData()
        }
        // Opens the detail screen for the tapped collector; a RESULT_OK return reloads the list
        // from the first page.
        inverterAdapter.setOnItemClickListener { _, _, position ->
            with(inverterAdapter.getItem(position)) {
                val intent = Intent(mContext, CollectDetailActivity::class.java)
                intent.putExtra("collectorId", collectorId)
                startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                        if (resultCode == RESULT_OK) {
                            refreshData()
                        }
                    }
                })
            }
        }
        rvInverterList?.adapter = inverterAdapter
        // The skeleton is shown until the first list result swaps in the real empty/error layout.
        inverterAdapter.setEmptyView(R.layout.item_collect_manager_list_skeleton)
        srlInverter?.apply {
            setOnRefreshListener {
                // Load-more is re-enabled because an earlier empty page may have switched it off.
                setEnableLoadMore(true)
                // Empty search text is sent as null rather than as an empty string; the same
                // conversion is repeated at every request site.
                val p = if (TextUtils.isEmpty(etSearch?.text)) {
                    null
                } else {
                    etSearch?.text.toString()
                }
                // The counts are refreshed with the same search text and filters as the list.
                mCurrentVM.getCollectorOnlineCount(
                    mContext, this@CollectManagerActivity, p,
                    currentCollectorType, currentOnline, currentActive, currentStationId, currentCompanyId,
                    currentSoftwareVersion
                )
                refreshData()
            }

            // Passes isFresh = false; the collectInfos observer appends the result whenever the
            // view model's page is not 1.
            setOnLoadMoreListener { refreshView ->
                refreshData(false)
            }
        }
        // Built once and reused; it shares the view model and is sized to 85% of the screen
        // height.
        filterDialog =
            CollectManagerFilterDialog.Builder(context, lifecycleOwner).setVm(mCurrentVM)
                .setHeight((ScreenUtils.getScreenHeight()*0.85f).toInt())
                .setListener(object : CollectManagerFilterDialog.OnListener {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        sn: String,
                        collectorType: String,
                        online: String,
                        active: String,
                        stationId: String,
                        companyId: String,
                        softwareVersion: String
                    ) {
                        // setText fires textWatch, which already sends count and list requests
                        // using the filter fields as they were before the assignments below. The
                        // calls at the end of this method then send them again with the new
                        // values.
                        etSearch?.setText(sn)
                        // The cursor is moved to the end of the text only when the field has focus
                        // and is not empty.
                        if (etSearch?.isFocused == true) {
                            if (!TextUtils.isEmpty(etSearch?.text)) {
                                etSearch?.setSelection(etSearch?.text!!.length)
                            }
                        }
                        // Storing the choices here lets later typing, refreshes and paging reuse
                        // them.
                        currentCollectorType = collectorType
                        currentOnline = online
                        currentActive = active
                        currentStationId = stationId
                        currentCompanyId = companyId
                        currentSoftwareVersion = softwareVersion
                        srlInverter?.setEnableLoadMore(true)
                        val p = if (TextUtils.isEmpty(etSearch?.text)) {
                            null
                        } else {
                            etSearch?.text.toString()
                        }
                        mCurrentVM.getCollectorOnlineCount(
                            mContext,
                            lifecycleOwner,
                            p,
                            currentCollectorType,
                            currentOnline,
                            currentActive,
                            currentStationId,
                            currentCompanyId,
                            currentSoftwareVersion
                        )
                        refreshData()
                    }
                })
        initAction()
    }

    override fun initData() {}

    /**
     * The filter dialog opens pre-filled with the current search text, with null text treated as
     * empty.
     */
    override fun onRightClick(view: View) {
        super.onRightClick(view)
        filterDialog.setCurrentCollectName((etSearch?.text ?: "").toString()).show()
    }

    /**
     * The watcher is detached before the base teardown so that text changes during destruction
     * send no requests.
     */
    override fun onDestroy() {
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }

    /** 搜索框监听*/
    val textWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Every edit re-enables paging and reloads both the counts and the first page. There is no
        // delay between edits, so each keystroke sends two requests.
        override fun afterTextChanged(s: Editable?) {
            srlInverter?.setEnableLoadMore(true)
            val p = if (TextUtils.isEmpty(etSearch?.text)) {
                null
            } else {
                etSearch?.text.toString()
            }
            mCurrentVM.getCollectorOnlineCount(
                mContext, lifecycleOwner, p,
                currentCollectorType, currentOnline, currentActive, currentStationId, currentCompanyId,
                currentSoftwareVersion
            )
            refreshData()
        }
    }

    /**
     * isFresh true asks for a fresh first page; false is used only by load-more. The search text
     * and filter fields are read at call time.
     */
    private fun refreshData(isFresh: Boolean = true) {
        val p = if (TextUtils.isEmpty(etSearch?.text)) {
            null
        } else {
            etSearch?.text.toString()
        }
        mCurrentVM.listCollector(
            mContext,
            this,
            isFresh,
            sn = p,
            collectorType = currentCollectorType,
            online = currentOnline,
            active = currentActive,
            stationId = currentStationId,
            companyId = currentCompanyId,
            softwareVersion = currentSoftwareVersion
        )
    }

    /**
     * The observers are registered before the first requests at the end, so the initial results
     * reach them.
     */
    private fun initAction() {
        mCurrentVM.action.observe(this) {
            if (it == null) return@observe
            when (it.action) {
                "showToast" -> {
                    toast(it.msg as? String)
                }

                "ACTION_GET_LIST_STATION_FAIL" -> {
                    srlInverter?.finishRefresh()
                    srlInverter?.finishLoadMore()
                    if (!hasEmptyView) {
                        hasEmptyView = true
                        inverterAdapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                }
            }
        }
        mCurrentVM.collectInfos.observe(this){
            // Both spinners are stopped because this single observer serves both pull-to-refresh
            // and load-more.
            srlInverter?.finishRefresh()
            srlInverter?.finishLoadMore()
            // An empty batch disables further load-more; a null value leaves paging as it was.
            if (it != null && it.isEmpty()) {
                srlInverter?. setEnableLoadMore(false)
            }
            // On page 1 the rows are replaced only when the value casts to MutableList, so null
            // keeps the old rows. The empty view is also switched so that an empty result shows
            // the empty layout instead of the skeleton.
            if (mCurrentVM.page == 1) {
                (it as? MutableList<CollectDeviceBean>)?.apply {
                    inverterAdapter.setNewInstance(this)
                }
                if (!hasEmptyView) {
                    hasEmptyView = true
                    inverterAdapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else {
                // Later pages are appended; a null batch adds nothing.
                if (it != null) {
                    inverterAdapter.addData(it)
                }
            }
        }
        mCurrentVM.collectCountInfos.observe(this){
            it?.apply{
                refreshCollectorInfo(this)
            }
        }
        // The first count request always passes a null search text, whatever the field holds.
        mCurrentVM.getCollectorOnlineCount(
            mContext, this, null, currentCollectorType,currentOnline,
            currentActive, currentStationId, currentCompanyId,
            currentSoftwareVersion
        )
        refreshData()
    }

    /** 更新设备数据*/
    private fun refreshCollectorInfo(collectorInfo: CollectStatisticsInfo) {
        // The statistics panel fades in on the first result only; later results find it already
        // visible and skip the animation.
        if (llContent?.visibility == View.GONE) {
            YoYo.with(AlphaAnimator()).duration(500).playOn(llContent)
            llContent?.visibility = View.VISIBLE
        }
        val collectorOnline: Int = collectorInfo.onlineActive
        val collectorOffline: Int = collectorInfo.offlineActive
        // Index 0 of the returned array belongs to online and index 1 to offline, matching the
        // order of the input array.
        val collectorOnlineProgressDouble: DoubleArray =
            NumberUtil.getPercentValue(intArrayOf(collectorOnline, collectorOffline))
        val collectorNormal: Int = collectorInfo.activeNum
        val collectorAbnormal: Int = collectorInfo.notActiveNum
        val deviceNormalProgressDouble: DoubleArray =
            NumberUtil.getPercentValue(intArrayOf(collectorNormal, collectorAbnormal))
        val collectorCount: Int = collectorInfo.total
        tvCollectorCount?.text = getString(R.string.总数) + ":  " + collectorCount

        tvCollectorOnline?.text = collectorOnline.toString()
        tvCollectorOffline?.text = collectorOffline.toString()
        // The percentage is formatted by parseDoubleScale with scale 1. A result of "0" is widened
        // to "0.0" so that every label keeps one decimal place.
        var collectorOnlineProgress = collectorOnlineProgressDouble[0].toString()
        collectorOnlineProgress =
            NumberUtil.parseDoubleScale(collectorOnlineProgress, 1, false)
        if (collectorOnlineProgress == "0") {
            collectorOnlineProgress = "0.0"
        }
        val layoutParams1: LinearLayout.LayoutParams?
        layoutParams1 =tvCollectorOnlineProgress?.layoutParams as? LinearLayout.LayoutParams
        tvCollectorOnlineProgressDesc?.text = "$collectorOnlineProgress%"

        var collectorOfflineProgress = collectorOnlineProgressDouble[1].toString()
        collectorOfflineProgress =
            NumberUtil.parseDoubleScale(collectorOfflineProgress, 1, false)
        if (collectorOfflineProgress == "0") {
            collectorOfflineProgress = "0.0"
        }
        val layoutParams2: LinearLayout.LayoutParams?
        layoutParams2 = tvCollectorOfflineProgress?.layoutParams as? LinearLayout.LayoutParams

        tvCollectorOfflineProgressDesc?.text = "$collectorOfflineProgress%"

        // When both counts are zero, each segment gets weight 50 so the bar is split evenly
        // instead of collapsing. Otherwise the formatted percentage strings become the weights;
        // for example, "75.0" and "25.0" give a 3:1 split.
        if (collectorOnline + collectorOffline == 0) {
            layoutParams1?.weight = "50.0".toFloat()
            layoutParams2?.weight = "50.0".toFloat()
        } else {
            layoutParams1?.weight = collectorOnlineProgress.toFloat()
            layoutParams2?.weight = collectorOfflineProgress.toFloat()
        }
        // The params are set back on the view so that it requests a new layout; changing the
        // weight field alone does not trigger one.
        tvCollectorOnlineProgress?.layoutParams = layoutParams1
        tvCollectorOfflineProgress?.layoutParams = layoutParams2

        // The normal/abnormal bar repeats the online/offline steps: percentages from
        // getPercentValue, one-decimal labels, and weights.
        tvCollectorNormal?.text = collectorNormal.toString()
        tvCollectorAbnormal?.text = collectorAbnormal.toString()
        var deviceNormalProgress = deviceNormalProgressDouble[0].toString()
        deviceNormalProgress = NumberUtil.parseDoubleScale(deviceNormalProgress, 1, false)
        if (deviceNormalProgress == "0") {
            deviceNormalProgress = "0.0"
        }
        val layoutParams3: LinearLayout.LayoutParams?
        layoutParams3 = tvCollectorNormalProgress?.layoutParams as? LinearLayout.LayoutParams

        tvCollectorNormalProgressDesc?.text = "$deviceNormalProgress%"

        var deviceAbnormalProgress = deviceNormalProgressDouble[1].toString()
        deviceAbnormalProgress = NumberUtil.parseDoubleScale(deviceAbnormalProgress, 1, false)
        if (deviceAbnormalProgress == "0") {
            deviceAbnormalProgress = "0.0"
        }
        val layoutParams4: LinearLayout.LayoutParams?
        layoutParams4 = tvCollectorAbnormalProgress?.layoutParams as? LinearLayout.LayoutParams

        tvCollectorAbnormalProgressDesc?.text = "$deviceAbnormalProgress%"
        // The same zero guard as above gives an even 50/50 split when there are neither normal nor
        // abnormal collectors.
        if (collectorNormal + collectorAbnormal == 0) {
            layoutParams3?.weight = "50.0".toFloat()
            layoutParams4?.weight = "50.0".toFloat()
        } else {
            layoutParams3?.weight = deviceNormalProgress.toFloat()
            layoutParams4?.weight = deviceAbnormalProgress.toFloat()
        }
        tvCollectorNormalProgress?.layoutParams = layoutParams3
        tvCollectorAbnormalProgress?.layoutParams = layoutParams4
    }
}
