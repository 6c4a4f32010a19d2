/*
 * Shows monitor run data in a pull-to-refresh list backed by MonitorVm. It follows the same flow
 * as the base data screen but uses runKeys and NOTIFY_ADAPTER. It also links to a more-data screen
 * and re-requests run data on each loop tick while the temporary collect queue is empty.
 */
package com.zallavia.local.ui.main.fragment.monitor.fragment

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.main.adapter.LocalAdapter
import com.zallavia.local.ui.main.fragment.monitor.module.MonitorAction
import com.zallavia.local.ui.main.fragment.monitor.module.MonitorVm
import com.zallavia.local.util.analysis.CollectDataUtil
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 运行数据
 */
class RunDataFragment : LocalVmFragment<MonitorVm>() {

    companion object {
        fun newInstance() = RunDataFragment()
    }

    lateinit var adapter: LocalAdapter

    var refreshLayout: SmartRefreshLayout? = null

    var recyclerView: RecyclerView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_local_monitor_run_data
    }

    override fun initView() {



        // Debounced so rapid taps open the more-data route only once.
        ClickUtil.applySingleDebouncing(mView?.findViewById<TextView>(R.id.tvMore)) {
            RouteMrg.toLocalMoreRunData()
        }

        refreshLayout = mView?.findViewById(R.id.refreshLayout)
        recyclerView = mView?.findViewById(R.id.recyclerView)

        adapter = LocalAdapter(mContext)
        recyclerView?.adapter = adapter

        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener {
            // Both manual pulls and the auto refresh in initData end up here. The spinner closes
            // when runKeys next emits.
            mCurrentVM.requestRunData(true)
        }
    }


    override fun initData() {

        mCurrentVM.runKeys.observe(this) {
            refreshLayout?.finishRefresh(100)
            adapter.setData(it)
        }


        mCurrentVM.action.observe(this) { action ->
            when (action.action) {
                // Only NOTIFY_ADAPTER is handled, so base-data position updates on the same action
                // stream are ignored here. msg must be an ArrayList of Int positions, and a
                // non-Int element makes the cast throw. Example: [2] redraws row 2.
                MonitorAction.NOTIFY_ADAPTER -> {
                    val list = action.msg
                    if (list is ArrayList<*> && list.isNotEmpty()) {
                        for (pos in list) {
                            adapter.notifyItemChanged(pos as Int)
                        }
                    }
                }
            }
        }

        // Fires the refresh listener after 300 ms, so initView must have set it.
        refreshLayout?.autoRefresh(300)
    }

    override fun dealLocalInfo(event: LocalEventBean) {

        // Events that come before initView has found the refresh layout are dropped.
        if (refreshLayout == null) {
            return
        }

        event.keyEvent?.forEach { item ->
            when (item.type) {

                "point_info" -> {
                    mCurrentVM.dealPointInfo(asMutableListOrNull(item.data))
                }

            }
        }
    }


    override fun loopDataNotify() {
        super.loopDataNotify()
        // Polling is skipped while the temporary queue still holds items, so a new request waits
        // until that queue is empty. This call omits the refresh flag used by manual pulls.
        if (CollectDataUtil.isTemporaryQueueEmpty()) {
            mCurrentVM.requestRunData()
        }
    }
}

// Returns the value as a mutable list when it is one, otherwise null
@Suppress("UNCHECKED_CAST")
private fun <T> asMutableListOrNull(data: Any?): MutableList<T>? = data as? MutableList<T>
