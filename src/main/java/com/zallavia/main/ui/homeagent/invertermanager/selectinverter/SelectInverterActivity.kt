/*
 * Lets the user pick one inverter from a paged list that can be searched and filtered, and returns
 * the chosen DeviceInfo to the caller under the "data" extra. The search text, the filter dialog's
 * choices and an optional "stationName" intent extra are all fed to refreshData, which asks
 * FocusOnVm.listDeviceOfOm for a page. Results come back through inverterInfos: they replace the
 * list when the view model's page is 1 and are appended otherwise. Pull-to-refresh, load-more and
 * search edits all query again. initView assigns filterDialog and then calls initAction, which
 * starts the first refresh.
 */
package com.zallavia.main.ui.homeagent.invertermanager.selectinverter

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.main.ui.homeagent.invertermanager.adapter.SelectInverterAdapter
import com.zallavia.main.ui.homeagent.invertermanager.dialog.InverterManagerFilterDialog
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.monitor.bean.DeviceInfo
import com.zallavia.main.ui.homeagent.monitor.module.FocusOnVm
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 *  选择逆变器
 *
 */
class SelectInverterActivity : AppVmActivity<FocusOnVm>() {
    /**
     * 逆变器列表
     */
    val srlInverter by lazy { findViewById<SmartRefreshLayout>(R.id.srlInverter) }
    val rvInverterList by lazy { findViewById<RecyclerView>(R.id.rvInverterList) }
    val llContent by lazy { findViewById<LinearLayout>(R.id.llContent) }
    val etSearch by lazy { findViewById<AppCompatEditText>(R.id.etSearch) }

    /**
     * 逆变器列表适配器
     */
    val inverterAdapter: SelectInverterAdapter by lazy {
        SelectInverterAdapter()
    }

    /**
     * These filter values are sent with every query, and an empty string is sent when nothing is
     * chosen; currentStationName receives the dialog's stationId, or the "stationName" extra at
     * start.
     */
    var currentDeviceTypeId: String = ""
    var currentStatueId: String = ""
    var currentStationName: String = ""
    var currentCompanyId: String = ""
    var currentCollectSNlName: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_select_inverter
    }

    override fun initData() {

    }

    override fun initView() {
        // textWatch is a property initialised when the object is constructed, so it already exists
        // here even though it is declared further down.
        etSearch?.addTextChangedListener(textWatch)
        //点击
        inverterAdapter.setOnItemClickListener { _, _, position ->
            val model = inverterAdapter.getItem(position);
            // The tapped row is returned to the caller under "data" with RESULT_OK.
            val intent = Intent()
            intent.putExtra("data", model)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        rvInverterList?.adapter = inverterAdapter

        //下拉刷新
        srlInverter?.setOnRefreshListener {
            // Load-more is turned back on because an empty page turns it off.
            srlInverter?.setEnableLoadMore(true)
            refreshData()
        }
        //上拉加载
        srlInverter?.setOnLoadMoreListener {
            // isFresh false asks the view model for the next page instead of page 1.
            refreshData(false)
        }

        //筛选Dialog
        filterDialog =
            InverterManagerFilterDialog.Builder(getContext(), getLifecycleOwner())
                .setVm(mCurrentVM)//传入vm 用来选择数据
                .setListener(object : InverterManagerFilterDialog.OnListener {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        inverterSn: String,
                        companyId: String,
                        stationId: String,
                        modelName: String,
                        deviceTypeId: String,
                        statueId: String
                    ) {
                        // The filter fields are set before setText, because setText fires
                        // textWatch, which queries with them; the refreshData below queries again.
                        currentDeviceTypeId = deviceTypeId
                        currentStatueId = statueId
                        currentStationName = stationId
                        currentCompanyId = companyId
                        currentCollectSNlName = modelName
                        etSearch?.setText(inverterSn)
                        refreshData()
                    }
                });

        initAction()
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        // The dialog opens with the current search text, or "" when the field has no text;
        // filterDialog must already have been assigned by initView.
        filterDialog.setCurrentInverterName((etSearch?.text ?: "").toString()).show()
    }

    /**
     * 下拉刷新，上拉加载
     */
    private fun refreshData(isFresh: Boolean = true) {
        // An empty search box sends null rather than "", so a blank field means no serial filter,
        // while "SN12" is sent as "SN12".
        var snName: String? = null
        if (!TextUtils.isEmpty(etSearch?.text)) {
            snName = etSearch!!.text.toString()
        }
        mCurrentVM.listDeviceOfOm(
            mContext,
            this,
            isFresh,
            inverterSn = snName,
            deviceTypeId = currentDeviceTypeId,
            statueId = currentStatueId,
            stationName = currentStationName,
            companyId = currentCompanyId,
            collectSnName = currentCollectSNlName
        )
    }

    private fun initAction() {
        // Reading the extra before autoRefresh below means the very first query is already
        // narrowed to that station.
        if (intent.hasExtra("stationName")) {
            currentStationName = intent.getStringExtra("stationName") ?: ""
        }
        //逆变器
        mCurrentVM.inverterInfos.observe(this, DataObserver { list: List<DeviceInfo>? ->
            if (llContent != null && llContent.visibility == View.GONE) {
                YoYo.with(AlphaAnimator()).duration(500).playOn(llContent)
                llContent?.visibility = View.VISIBLE
            }
            // Both finish calls are made, so whichever indicator is running stops.
            srlInverter?.finishRefresh()
            srlInverter?.finishLoadMore()
            if (list != null && list.isEmpty()) {
                // An empty page ends paging until pull-to-refresh or a new search turns load-more back on.
                srlInverter?.setEnableLoadMore(false)
            }
            // For example, page 1 with 10 items followed by page 2 with 10 items shows 20 rows; a
            // null list on page 1 clears the adapter.
            if (mCurrentVM.page == 1) {
                inverterAdapter.setNewInstance(list as? MutableList<DeviceInfo>)
                // The empty/error view is attached once and is kept for later pages.
                if (!inverterAdapter.hasEmptyView()) {
                    inverterAdapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else {
                if (list != null) {
                    inverterAdapter.addData(list as MutableList<DeviceInfo>)
                }
            }

        })
        //相关操作
        mCurrentVM.action.observe(this, DataObserver { action: HomeAgentAction ->
            when (action.action) {
                "showToast" -> {
                    // These action names drive the toast and the waiting dialog for the view
                    // model's requests.
                    ToastUtils.showShort(action.msg as String)
                }
                "startWaiting" -> {
                    showDialog(action.msg as? String)
                }
                "stopWaiting" -> {
                    hideDialog()
                }
            }
        })
        // Triggers the refresh listener, which loads page 1.
        srlInverter?.autoRefresh(0)
    }


    /**
     * Assigned in initView and used by onRightClick.
     */
    lateinit var filterDialog: InverterManagerFilterDialog.Builder
    override fun onDestroy() {
        // Detaching the watcher stops edits from reaching this activity after it is destroyed.
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }

    val textWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Every edit, including each keystroke and setText from the filter dialog, turns load-more
        // back on and reloads from page 1.
        override fun afterTextChanged(s: Editable?) {
            srlInverter?.setEnableLoadMore(true)
            refreshData()
        }

    }
}
