/*
 * Shows a searchable, filterable, paged list of stations and hands the tapped station back to the
 * caller. Search edits, pull-to-refresh and the filter dialog all reload from the first page
 * through refreshData, while load-more asks for the next page. The view model publishes each page
 * through stationInfos, and the observer either replaces or appends rows depending on the view
 * model's page. The filter ids chosen in the dialog stay in fields, so every later request, paging
 * included, sends them.
 */
package com.zallavia.main.ui.homeagent.stationmanager.selectstation

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.ui.homeagent.monitor.module.StationVm
import com.zallavia.main.ui.homeagent.stationmanager.adapter.StationManagerAdapter
import com.zallavia.main.ui.homeagent.stationmanager.dialog.StationManagerFilterDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable

class SelectStationActivity : AppVmActivity<StationVm>() {

    val srlStation: SmartRefreshLayout? by lazy { findViewById(com.hjq.demo.R.id.srlStation) }

    val rvStationList: RecyclerView? by lazy { findViewById(com.hjq.demo.R.id.rvStationList) }

    val llContent: LinearLayout? by lazy { findViewById(com.hjq.demo.R.id.llContent) }

    val etSearch: AppCompatEditText? by lazy { findViewById(com.hjq.demo.R.id.etSearch) }

    /**
     * Every edit of the search box restarts from the first page, with the current text as keyword,
     * and turns paging back on.
     */
    val textWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {

            srlStation?.setEnableLoadMore(true)
            refreshData()
        }
    }

    val stationAdapter: StationManagerAdapter by lazy { StationManagerAdapter() }

    //设备种类id
    var currentDeviceTypeId: String = ""

    //状态id
    var currentStatueId: String = ""

    //公司id
    var currentCompanyId: String = ""

    //客户id
    var currentCustomerId: String = ""

    /**
     * Assigned in initView, so it must run before onRightClick can show the dialog.
     */
    lateinit var filterDialog: StationManagerFilterDialog.Builder


    override fun getLayoutId(): Int = com.hjq.demo.R.layout.activity_select_station

    override fun initView() {
        etSearch?.addTextChangedListener(textWatch)
        stationAdapter.setOnItemClickListener { _, _, i ->
            val stationInfo: StationInfo = stationAdapter.getItem(i)
            val intent = Intent()
            // Casting to Serializable makes Kotlin pick the Serializable putExtra overload. The
            // caller reads the chosen station back under the key "data".
            intent.putExtra("data", stationInfo as Serializable)
            setResult(RESULT_OK, intent)
            finish()
        }
        rvStationList?.adapter = stationAdapter

        srlStation?.setOnRefreshListener {
            // Load-more is turned back on because the observer turns it off after an empty page.
            // Without this, a refresh would leave paging disabled.
            srlStation?.setEnableLoadMore(true)
            refreshData()
        }
        srlStation?.setOnLoadMoreListener { refreshData(false) }
        filterDialog = StationManagerFilterDialog.Builder(this, lifecycleOwner)
            .setVm(mCurrentVM as StationVm)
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
                    // The ids are stored rather than passed once, so load-more pages keep the same
                    // filters as the first page.
                    currentDeviceTypeId = deviceTypeId
                    currentStatueId = statueId
                    currentCompanyId = companyId
                    currentCustomerId = customerId
                    srlStation?.setEnableLoadMore(true)
                    refreshData()
                }
            })
        initAction()
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        filterDialog.show()
    }

    private fun refreshData(isFresh: Boolean = true) {
        // An empty or null box sends a null keyword instead of an empty string. For example, ""
        // becomes null, and "abc" is sent as "abc".
        val stationName = if (TextUtils.isEmpty(etSearch?.text)) {
            null
        } else {
            etSearch?.text.toString()
        }
        (mCurrentVM as StationVm).listStationForOm(
            this,
            mContext,
            isFresh,
            keyword = stationName,
            deviceTypeId = currentDeviceTypeId,
            statusId = currentStatueId,
            companyId = currentCompanyId,
            customerId = currentCustomerId
        )
    }

    override fun initData() {
    }


    private fun initAction() {
        (mCurrentVM as StationVm).areaCompanyInfo.observe(this) {
            // Only closes the loading dialog when area and company info arrives; the data itself
            // is not used here.
            hideDialog()
        }
        (mCurrentVM as StationVm).stationInfos.observe(this) { t ->
            if (llContent?.visibility == View.GONE) {
                YoYo.with(AlphaAnimator()).duration(500).playOn(llContent)
                llContent?.visibility = View.VISIBLE
            }
            srlStation?.finishRefresh()
            srlStation?.finishLoadMore()
            // Only a non-null empty page ends paging. A null result leaves load-more enabled.
            if (t?.isEmpty() == true) {
                srlStation?.setEnableLoadMore(false)
            }
            // On page 1 the list is replaced and the empty layout is attached once. Later pages
            // are appended, and a null later page adds nothing.
            if (mCurrentVM.page == 1) {
                stationAdapter.setNewInstance(t as? MutableList<StationInfo>)
                if (!stationAdapter.hasEmptyView()) {
                    stationAdapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else {
                t?.let {
                    stationAdapter.addData(it as MutableList<StationInfo>)
                }
            }

        }
        // Fires the refresh listener straight away, so the first page loads after the observers
        // above are in place.
        srlStation?.autoRefresh(0)

    }

    override fun onDestroy() {
        // Detaches the watcher so text changes during teardown do not trigger another request.
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }

}
