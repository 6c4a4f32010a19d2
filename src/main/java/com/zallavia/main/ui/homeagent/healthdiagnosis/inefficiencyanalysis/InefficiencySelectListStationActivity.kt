/*
 * Lets the user pick a station from a searchable, paged list and hands the pick back to the
 * caller. initView reads isDispersion from the intent, sets up the list and hooks up the
 * listeners. initData then asks the view model for the first page and starts watching its action
 * stream. Typing, the search icon, the clear button, pull-to-refresh and load-more all call
 * getListStation. The observer either replaces or appends the adapter data, depending on the
 * action name. Load-more is switched back on before each new query and switched off when a page
 * comes back empty.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.widget.view.ClearEditText
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis.model.InefficiencyAnalysisVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.ListStationBean
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.scwang.smart.refresh.layout.api.RefreshLayout

class InefficiencySelectListStationActivity : AppVmActivity<InefficiencyAnalysisVm>() {
    val etSearch: ClearEditText? by lazy { findViewById(R.id.et_search) }
    val ivSearch: ImageView? by lazy { findViewById(R.id.iv_search) }
    val rvList: RecyclerView? by lazy { findViewById(R.id.rv_station_list) }
    val mRefresh: RefreshLayout? by lazy { findViewById(R.id.srl_station_list) }
    val mAdapter: InefficiencyAnalysisStationAdapter by lazy { InefficiencyAnalysisStationAdapter() }

    /**
     * Set once in initView from the launch extra "isDispersion" (false when absent) and passed
     * unchanged with every list request.
     */
    var isDispersion = false

    override fun getLayoutId(): Int {
        return R.layout.activity_inefficiency_select_station
    }

    override fun initView() {
        isDispersion = intent.getBooleanExtra("isDispersion", false)
        rvList?.adapter = mAdapter
        rvList?.layoutManager = LinearLayoutManager(this)
        mAdapter.setEmptyView(R.layout.view_empty_or_error)
        initListener()
    }

    private fun initListener() {
        etSearch?.addTextChangedListener(textWatch)
        mRefresh?.setOnRefreshListener {
            // Load-more must be switched back on here because an earlier empty page may have
            // turned it off, and a fresh first page restarts paging.
            mRefresh?.setEnableLoadMore(true)
            mCurrentVM?.getListStation(context,this,etSearch?.text.toString() ,isDispersion, isRefresh = true)
        }
        // isRefresh = false asks for the next page, whose result arrives as
        // ACTION_GET_LIST_STATION_MORE and is appended rather than replacing the list.
        mRefresh?.setOnLoadMoreListener { mCurrentVM?.getListStation(context,this,etSearch?.text.toString() ,isDispersion, isRefresh = false) }
        mAdapter.setOnItemClickListener { _, _, i ->
            val bean = mAdapter.data[i]
            bean?.let {
                // The picked station goes back to the caller as a Serializable under "station", added to
                // this activity's launch intent.
                setResult(RESULT_OK, intent.putExtra("station", it))
                finish()
            }
        }
        // Debouncing drops repeat taps that come within the debounce window, so one quick double
        // tap sends a single search.
        ClickUtils.applySingleDebouncing(ivSearch) {
            mRefresh?.setEnableLoadMore(true)
            mCurrentVM?.getListStation(context,this,etSearch?.text.toString() ,isDispersion, isRefresh = true)
        }
        etSearch?.setOnClearListener(object : ClearEditText.OnClearListener {
            override fun onClear() {
                mRefresh?.setEnableLoadMore(true)
                // Unlike the other reload paths, this call passes no keyword.
                mCurrentVM?.getListStation(context,this@InefficiencySelectListStationActivity, isDispersion = isDispersion, isEdit = true, isRefresh = true)
            }
        })
    }

    override fun initData() {
        mCurrentVM?.getListStation(context,this, isDispersion = isDispersion, isRefresh = true)
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM?.action?.observe(this, DataObserver<HomeAgentAction>{ action ->
            when(action.action){
                "ACTION_GET_LIST_STATION_SUCCESS" -> {
                    // A msg that is not an ArrayList becomes null. An empty list empties the
                    // adapter and stops paging. A null one goes to setNewInstance but leaves
                    // load-more as it was.
                    val station = action.msg as? ArrayList<ListStationBean>
                    mAdapter.setNewInstance(station)
                    if (station != null && station.size == 0) {
                        mRefresh?.setEnableLoadMore(false)
                    }
                }
                "ACTION_GET_LIST_STATION_MORE" -> {
                    val station = action.msg as? ArrayList<ListStationBean>
                    // A null msg appends nothing. With a page of 0 stations, load-more is turned
                    // off. With a page of 5 stations, it stays on for the next page.
                    mAdapter.addData(station ?: ArrayList())
                    if (station != null && station.size == 0) {
                        mRefresh?.setEnableLoadMore(false)
                    }
                }
                "startWaiting" -> {
                    showDialog()
                }
                "stopWaiting" -> {
                    // Both finish calls run whichever request ended, because this single action
                    // closes the waiting state for refresh and load-more alike.
                    mRefresh?.finishRefresh()
                    mRefresh?.finishLoadMore()
                    hideDialog()
                }
                "showToast" -> {
                    ToastUtils.showShort(action.msg as? String)
                }
                else -> {}
            }
        })
    }


    // Reloads the station list whenever the search keyword changes
    val textWatch: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(s: Editable?) {
            mRefresh?.setEnableLoadMore(true)
            // Fires on every edit, including the one made by the clear button, and reloads with
            // the current keyword and isEdit = true.
            mCurrentVM?.getListStation(context,lifecycleOwner,etSearch?.text?.toString(),isDispersion,isEdit = true)
        }
    }

    override fun onDestroy() {
        // Unhooks the watcher added in initListener, so text changes no longer call back into this
        // activity once it is being destroyed.
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }

}
