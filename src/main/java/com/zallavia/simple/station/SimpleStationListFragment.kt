/*
 * Shows the user's stations in a pull-to-refresh, paged list backed by StationVm. Refresh and
 * load-more both call getStationList and differ only in isFresh. Results come back as
 * StationAction events on the VM's action LiveData: they replace the adapter's data when the VM's
 * stationIndex is 1 and are appended otherwise. A skeleton layout fills the list until the first
 * success or failure swaps it for the empty/error view. Tapping a row opens
 * SimpleStationDetailActivity, and the first page is reloaded when that activity returns.
 */
package com.zallavia.simple.station

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.base.BaseActivity
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.home.main.bean.PlantListInfo
import com.zallavia.main.ui.station.StationAction
import com.zallavia.main.ui.station.StationVm
import com.zallavia.main.util.AppUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class SimpleStationListFragment : AppVmFragment<StationVm>() {

    companion object {
        fun newInstance(): SimpleStationListFragment {
            val args = Bundle()
            val fragment = SimpleStationListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * These are resolved lazily from mView. If one is first read while mView is null, it stays
     * null for the fragment's lifetime.
     */
    val rvStationList: RecyclerView? by lazy { mView?.findViewById(R.id.rv_simple_station) }
    val srlStation: SmartRefreshLayout? by lazy { mView?.findViewById(R.id.srl_simple_station) }
    val stationAdapter: SimpleStationAdapter by lazy { SimpleStationAdapter() }
    /**
     * This becomes true once the skeleton has been replaced by the empty/error view, so the swap
     * happens at most once.
     */
    var hasEmptyView = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_simple_station
    }

    override fun initView() {

        rvStationList?.adapter = stationAdapter
        rvStationList?.layoutManager = LinearLayoutManager(mContext)
        // The skeleton layout serves as the empty view until the first response arrives.
        stationAdapter.setEmptyView(R.layout.item_simple_station_skeleton)
        initListener()
    }

    private fun initListener() {

        srlStation?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mCurrentVM.getStationList(lifecycleOwner, mContext, isFresh = true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mCurrentVM.getStationList(lifecycleOwner, mContext, isFresh = false)
            }
        })
        // The clicked item is read by adapter position. Its raw stationType is parsed to an Int
        // and mapped through AppUtils.judgeStationType before it is sent as an extra.
        stationAdapter.setOnItemClickListener { _, _, position ->

            val stationType = AppUtils.judgeStationType(NumberUtil.parseInt(stationAdapter.data[position].stationType))
            val intent = Intent(mContext, SimpleStationDetailActivity::class.java)
            intent.putExtra("stationId", stationAdapter.data[position].stationId)
            intent.putExtra("stationType", stationType)
            // The callback ignores resultCode and data, so any return from the detail screen
            // reloads the first page.
            startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    mCurrentVM.getStationList(lifecycleOwner, mContext, isFresh = true)
                }
            })

        }
    }

    override fun initData() {

        mCurrentVM.getStationList(this, mContext, isFresh = true)
        initObserver()
    }

    /**
     *  简易用户的电站状态统一置为 2
     */
    private fun dealWithExampleData(data: PlantListInfo?) {
        data?.result?.forEach {
            it.stationStatus = 2
        }
    }

    private fun initObserver() {

        // Only these three action names are handled, and any other is ignored.
        mCurrentVM.action.observe(this, DataObserver<StationAction> { action ->

            when(action.action) {
                "showToast" -> {
                    toast(action.msg  as? String)
                }
                "ACTION_GET_STATION_LIST_SUCCESS" -> {
                    // A msg that is not a PlantListInfo gives null. The list is then left
                    // unchanged, but the empty-view swap and the spinner finishing still run.
                    val data  = action.msg as? PlantListInfo
                    // Forcing status 2 means the adapter draws every station's dot in its green
                    // colour.
                    if (LocalUserManager.isSimpleUser()) {
                        dealWithExampleData(data)
                    }
                    data?.let {
                        // When stationIndex is 1, the page replaces the list. Any other value
                        // appends it to the rows already shown.
                        if (mCurrentVM.stationIndex == 1) {
                            stationAdapter.setNewInstance(it.result)
                        } else {
                            stationAdapter.addData(it.result)
                        }
                    }
                    if (!hasEmptyView) {
                        hasEmptyView = true
                        stationAdapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                    // Both finish calls run whichever gesture started the request, so neither the
                    // refresh spinner nor the load-more spinner is left running.
                    srlStation?.finishLoadMore()
                    srlStation?.finishRefresh()

                }
                "ACTION_GET_STATION_LIST_FAIL" -> {
                    srlStation?.finishLoadMore()
                    srlStation?.finishRefresh()
                    if (!hasEmptyView) {
                        hasEmptyView = true
                        stationAdapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                }
            }
        })
    }


}
