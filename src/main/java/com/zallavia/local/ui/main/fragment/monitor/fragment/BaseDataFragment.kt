/*
 * Shows base monitor data in a pull-to-refresh list backed by MonitorVm. Each refresh asks the
 * view model for base data. The resulting key list replaces the adapter contents, and later
 * position lists redraw single rows. Incoming point_info events go to the view model.
 */
package com.zallavia.local.ui.main.fragment.monitor.fragment

import androidx.recyclerview.widget.RecyclerView
import com.hjq.demo.R
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.main.adapter.LocalAdapter
import com.zallavia.local.ui.main.fragment.monitor.module.MonitorAction
import com.zallavia.local.ui.main.fragment.monitor.module.MonitorVm
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class BaseDataFragment : LocalVmFragment<MonitorVm>() {

    companion object {
        fun newInstance() = BaseDataFragment()
    }

    /**
     * Set in initView and used by initData's observers, so initView must run first or access
     * throws.
     */
    lateinit var adapter: LocalAdapter

    var refreshLayout: SmartRefreshLayout? = null

    var recyclerView: RecyclerView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_local_monitor_basic_data
    }



    override fun initView() {

        refreshLayout = mView?.findViewById(R.id.refreshLayout)
        recyclerView = mView?.findViewById(R.id.recyclerView)

        adapter = LocalAdapter(mContext)
        recyclerView?.adapter = adapter

        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener {
            // The spinner is closed by the baseKeys observer, 100 ms after keys arrive, not here.
            mCurrentVM.requestBaseData(true)
        }
    }


    override fun initData() {

        mCurrentVM.baseKeys.observe(this) {
            refreshLayout?.finishRefresh(100)
            adapter.setData(it)
        }

        mCurrentVM.action.observe(this) { action ->
            when (action.action) {
                MonitorAction.NOTIFY_ADAPTER_BASE -> {
                    val list = action.msg
                    // msg must be an ArrayList of row positions; anything else or an empty list is
                    // ignored, and a non-Int element makes the cast throw. Example: [0, 3] redraws
                    // rows 0 and 3 only.
                    if (list is ArrayList<*> && list.isNotEmpty()) {
                        for (pos in list) {
                            adapter.notifyItemChanged(pos as Int)
                        }
                    }
                }
            }
        }

        // Starts the first load after 300 ms through the refresh listener set in initView.
        refreshLayout?.autoRefresh(300)
    }

    override fun dealLocalInfo(event: LocalEventBean) {

        // Null until initView has found the view, so events arriving earlier are dropped.
        if (refreshLayout == null) {
            return
        }

        event.keyEvent?.forEach { item ->
            when (item.type) {

                "point_info" -> {
                    // Data that is not a mutable list reaches the view model as null; element
                    // types are not checked.
                    mCurrentVM.dealPointInfo(asMutableListOrNull(item.data))
                }

            }
        }
    }

}

// Returns the value as a mutable list when it is one, otherwise null
@Suppress("UNCHECKED_CAST")
private fun <T> asMutableListOrNull(data: Any?): MutableList<T>? = data as? MutableList<T>
