/*
 * Shows a paged, searchable list of stations that can be narrowed by keyword, device type, station
 * status and an area/company selection. Every input funnels into refreshData: typing, the keyboard
 * search action, both dialogs, pull-to-refresh and load-more. refreshData reads the current filter
 * fields and asks StationVm for a page. Results come back through the observers set up in
 * initObserver, which fill stationAdapter, stop the refresh animations and swap the empty view.
 * filterDialog and companyDialog are lateinit and assigned in initView, so they must exist before
 * any click handler runs.
 */
package com.zallavia.main.ui.homeagent.monitor.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.monitor.adapter.StationAdapter
import com.zallavia.main.ui.homeagent.monitor.bean.AreaCompanyInfo
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.ui.homeagent.monitor.dialog.SelectCompanyDialog
import com.zallavia.main.ui.homeagent.monitor.dialog.StationFilterDialog
import com.zallavia.main.ui.homeagent.monitor.module.StationVm
import com.zallavia.main.ui.station.StationDetailActivity
import com.zallavia.main.ui.station.microgrip.MicroGridStationActivity
import com.zallavia.main.util.AppUtils
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable
import net.lucode.hackware.magicindicator.MagicIndicator

class StationFragment : AppVmFragment<StationVm>() {

    /**
     * Set when tvFilter is tapped before the area/company list has loaded. The areaCompanyInfo
     * observer clears it the first time it sees it set, so later reloads of that list do not pop
     * the dialog again.
     */
    private var showCompany = false

    companion object {
        /**
         * Attaches an empty Bundle; no argument is read back anywhere in this class.
         */
        fun newInstance(): StationFragment {
            val fragment = StationFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Each view is looked up from mView on first access, and lazy keeps that first result, null
     * included, for the fragment's lifetime.
     */
    private val miHead: MagicIndicator? by lazy { mView?.findViewById(R.id.miHead) }
    private val tvFilter: TextView? by lazy { mView?.findViewById(R.id.tvFilter) }
    val srlStation: SmartRefreshLayout? by lazy { mView?.findViewById(R.id.srlStation) }
    val rvStationList: RecyclerView? by lazy { mView?.findViewById(R.id.rvStationList) }
    val etSearch: AppCompatEditText? by lazy { mView?.findViewById(R.id.etSearch) }
    val ivFilter: ImageView? by lazy { mView?.findViewById(R.id.ivFilter) }
    val stationAdapter: StationAdapter by lazy { StationAdapter() }

    lateinit var filterDialog: StationFilterDialog.Builder
    lateinit var companyDialog: SelectCompanyDialog.Builder
    /**
     * A null in these three ids is passed to listStationForMonitor as-is; the company dialog's
     * "-1" selections are turned into null before they get here.
     */
    var currentAreaCode: String? = null
    var currentCompanyId: String? = null
    var currentCompanyAreaId: String? = null
    /**
     * The skeleton layout is the empty view at first; it is replaced by the empty/error layout
     * only once, on the first result or failure.
     */
    var hasEmptyView = false // 空视图是否加载过了

    /**
     * Every text change requests page 1 again. The watcher is kept as a field so onDestroy can
     * remove the same instance.
     */
    val textWatch = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            refreshData()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /** 设备类型参数 */
    var currentDeviceTypeId = ""

    /** 电站状态参数 */
    var currentStatueId = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_monitor_station
    }

    override fun initView() {
        // The filter dialog opens with the current search text prefilled. The tap is debounced so
        // rapid repeat taps are ignored.
        ClickUtil.applySingleDebouncing(ivFilter) {
            val keyword: String = etSearch?.text?.toString() ?: ""
            filterDialog.setCurrentStationName( keyword).show()
        }
        etSearch?.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the editor action after hiding the keyboard and
                // reloading.
                KeyboardUtils.hideSoftInput(mContext as? Activity)
                refreshData()

                return  true
            }

        })

        etSearch?.addTextChangedListener(textWatch)
        tvFilter?.setOnClickListener {
            // The cached area/company list is used when present. Otherwise the list is requested
            // and showCompany defers opening the dialog until the observer receives the data.
            val listAreaAndCompany: List<AreaCompanyInfo>? = mCurrentVM.areaCompanyInfo.value
            if (listAreaAndCompany == null) {
                showCompany = true;
                mCurrentVM.listAreaAndCompany(this, mContext, true)
            } else {
                showSelectCompanyDialog(listAreaAndCompany)
            }
        }

        //点击电站
        stationAdapter.setOnItemClickListener { adapter, view, position ->

            val from = AppUtils.judgeStationType(
                NumberUtil.parseInt(
                    stationAdapter.data.get(
                        position
                    ).stationType
                )
            )
            // A `from` of 7 opens MicroGridStationActivity; any other value opens
            // StationDetailActivity. Both screens get stationId and from, and the list reloads on
            // return whatever the result.
            val stationId: Long? = stationAdapter.data.get(position).stationId

            if (from == 7) {
                //微网
                val intent = Intent(mContext, MicroGridStationActivity::class.java)
                // The cast sends the nullable Long through the Serializable overload of putExtra.
                intent.putExtra("stationId", stationId as Serializable?)
                intent.putExtra("stationType", from)
                startActivityForResult(intent, BaseActivity.OnActivityCallback { _, _ -> refreshData() })
            } else {
                //通用
                val intent = Intent(mContext, StationDetailActivity::class.java)
                intent.putExtra("stationId", stationId as Serializable?)
                intent.putExtra("stationType", from)
                startActivityForResult(intent, BaseActivity.OnActivityCallback { _, _ -> refreshData() })
            }
        }

        rvStationList?.adapter = stationAdapter

        // The skeleton placeholder is shown until the first response arrives.
        stationAdapter.setEmptyView(R.layout.item_station_minitor_skeleton);

        srlStation?.setOnRefreshListener {
            // Load-more is re-enabled because an empty page turns it off. The area/company list is
            // reloaded along with page 1.
            srlStation?.setEnableLoadMore(true)
            mCurrentVM.listAreaAndCompany(this, mContext)
            refreshData()
        }

        srlStation?.setOnLoadMoreListener {
            // isFresh = false asks for the following page; the stationInfos observer appends
            // instead of replacing when mCurrentVM.page is not 1.
            refreshData(false)
        }
        // The dialog takes 85% of the screen height; for example, a 2000 px screen gives
        // int(1700.0) = 1700 px.
        filterDialog = StationFilterDialog.Builder(requireContext(), lifecycleOwner)
            .setVm(mCurrentVM)
            .setHeight((ScreenUtils.getScreenHeight() * 0.85F).toInt())
            .setListener(object : StationFilterDialog.OnListener{
                override fun onSelected(
                    dialog: BaseDialog,
                    stationName: String,
                    deviceTypeId: String,
                    statueId: String,
                    companyId: String
                ) {
                    srlStation?.setEnableLoadMore(true)
                    currentDeviceTypeId = deviceTypeId
                    currentStatueId = statueId
                    // The search box is rewritten only when the chosen name differs, because
                    // setText triggers textWatch. When the box is focused and not empty, the caret
                    // is moved to the end of the new text.
                    if (stationName != etSearch?.text.toString()) {
                        etSearch?.setText(stationName)
                        etSearch?.apply {
                            if(!TextUtils.isEmpty(text) && isFocused){
                                setSelection(text!!.length)
                            }
                        }
                    }
                    refreshData()
                }
            })

        companyDialog = SelectCompanyDialog.Builder(requireContext(), lifecycleOwner)
            .setVm(mCurrentVM)
            .setListener(object : SelectCompanyDialog.OnListener{
                override fun onSelected(
                    dialog: BaseDialog?,
                    areaCode: String?,
                    areaName: String?,
                    companyId: String?,
                    company: String?,
                    companyAreaId: String?,
                    companyArea: String?
                ) {
                    // The dialog marks a level with no specific choice as "-1"; each such value is
                    // stored as null.
                    currentAreaCode = areaCode
                    currentCompanyId = companyId
                    currentCompanyAreaId = companyAreaId
                    if ("-1" == currentAreaCode) {
                        currentAreaCode = null
                    }
                    if ("-1" == currentCompanyId) {
                        currentCompanyId = null
                    }
                    if ("-1" == currentCompanyAreaId) {
                        currentCompanyAreaId = null
                    }
                    // Builds the label from the non-empty names joined by ">". For example, area
                    // "North", company "A" and companyArea "B" give "North>A>B", while an empty
                    // area name with company "A" gives ">A".
                    var filterText = ""
                    if (!TextUtils.isEmpty(areaName)) {
                        filterText = filterText + areaName
                    }
                    if (!TextUtils.isEmpty(company)) {
                        filterText += ">$company"
                    }
                    if (!TextUtils.isEmpty(companyArea)) {
                        filterText += ">$companyArea"
                    }
                    tvFilter?.text = filterText
                    refreshData()
                }
            })
    }


    private fun showSelectCompanyDialog(listAreaAndCompany: List<AreaCompanyInfo>) {
        companyDialog.setCompanyInfo(listAreaAndCompany)
        companyDialog.show()
    }

    /**
     * An empty search box sends stationName as null rather than "". Load-more is re-enabled on
     * every request, refreshes and next pages alike.
     */
    private fun refreshData(isFresh: Boolean = true){
        var keyword: String? = null
        if (!TextUtils.isEmpty(etSearch?.text)) {
            keyword = etSearch?.text.toString()
        }
        srlStation?.setEnableLoadMore(true)

        mCurrentVM.listStationForMonitor(
            this, mContext, isFresh, stationName = keyword, deviceTypeId = currentDeviceTypeId,
            statueId = currentStatueId, companyId = currentCompanyId, areaCode = currentAreaCode,
            companyAreaId = currentCompanyAreaId
        )
    }

    override fun initData() {
        initObserver()
    }

    private fun initObserver() {
        // Dispatches on the action string; unknown actions are ignored.
        mCurrentVM.action.observe(this, DataObserver<HomeAgentAction> { action ->
            when (action.action) {
                "showToast" -> {
                    toast(action.msg as String)
                }
                "ACTION_GET_LIST_STATION_FAIL" -> {
                    // A failed list request stops both refresh and load-more animations, so
                    // whichever one was running ends.
                    srlStation?.apply {
                        finishRefresh()
                        finishLoadMore()
                    }

                    if (!hasEmptyView) {
                        hasEmptyView = true
                        stationAdapter.setEmptyView(R.layout.view_empty_or_error)
                    }

                }
                "stopWaiting" -> {
                    // Show and hide are both delayed by 100 ms, so they still run in the order
                    // they were posted. The show checks isShowDialog so two dialogs are not
                    // stacked.
                    postDelayed({
                        hideDialog()
                    }, 100)
                }
                "startWaiting" -> {
                    postDelayed({
                        if (!isShowDialog()) {
                            showDialog(action.msg as? String)
                        }
                    }, 100)
                }
                else -> {

                }
            }
        })

        mCurrentVM.areaCompanyInfo.observe(this, DataObserver {
            if (showCompany) {
                showCompany = false
                if (it != null) {
                    showSelectCompanyDialog(it)
                }
            }
        })

        // Both animations are finished for every delivery. Load-more is disabled only for a
        // non-null empty list; a null list leaves it as it was.
        mCurrentVM.stationInfos.observe(this, DataObserver {

            srlStation?.apply {
                finishRefresh()
                finishLoadMore()

                if (it != null && it.isEmpty()) {
                    setEnableLoadMore(false)
                }
            }

            // Page 1 replaces the adapter data; the as? cast yields null if the value is not a
            // MutableList. Later pages append only non-null lists.
            if (mCurrentVM.page == 1) {
                stationAdapter.setNewInstance(it as? MutableList<StationInfo>)
                if (!hasEmptyView) {
                    hasEmptyView = true
                    stationAdapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else {
                if (it != null) {
                    stationAdapter.addData(it as MutableList<StationInfo>)
                }
            }
        })

        // Initial load of the area/company list and the first page of stations, started once the
        // observers are registered.
        mCurrentVM.listAreaAndCompany(this, mContext)
        refreshData()
    }



    override fun onDestroy() {
        // The watcher is removed before super.onDestroy so later text changes do not call
        // refreshData.
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }
}
