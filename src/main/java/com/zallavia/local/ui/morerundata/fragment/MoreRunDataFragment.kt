/*
 * Shows a refreshable list of PointBean entries that MoreRunDataVm loads for the type and key
 * given in the fragment arguments. initData reads the arguments and subscribes to three view model
 * streams: the point list, actions listing changed row indexes, and an empty flag. It then starts
 * an automatic refresh, and the refresh listener asks the view model to reload. Each list emission
 * is sorted, loaded into the adapter, and may scroll to a pending selected point. Point_info
 * events and polling ticks also feed the view model, and resume callbacks redraw the adapter.
 */
package com.zallavia.local.ui.morerundata.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.YoYo
import com.hjq.demo.R
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.main.fragment.monitor.module.MonitorAction
import com.zallavia.local.ui.morerundata.adapter.MoreRunDataAdapter
import com.zallavia.local.ui.morerundata.listener.MoreRunPointListener
import com.zallavia.local.ui.morerundata.module.MoreRunDataVm
import com.zallavia.local.util.analysis.CollectDataUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import timber.log.Timber

class MoreRunDataFragment : LocalVmFragment<MoreRunDataVm>() {

    var refreshLayout: SmartRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    var adapter: MoreRunDataAdapter? = null
    var type: String? = null
    var key: String? = null
    var moreRunPointListener: MoreRunPointListener? = null

    companion object {
        /**
         * Both values go into the arguments bundle, and initData reads them back before any
         * request is made; key may be null.
         */
        fun newInstance(type: String, key: String?): MoreRunDataFragment {

            val args = Bundle()
            args.putString("type", type)
            args.putString("key", key)
            val fragment = MoreRunDataFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_local_monitor_more_run_data

    override fun initView() {
        refreshLayout = getMView()?.findViewById(R.id.refreshLayout)
        recyclerView = getMView()?.findViewById(R.id.recyclerView)
        adapter = MoreRunDataAdapter(mContext)
        recyclerView?.adapter = adapter
        refreshLayout?.setEnableLoadMore(false)
        // Pull-to-refresh reloads with the type and key from initData; the autoRefresh at the end
        // of initData runs only after those fields are set.
        refreshLayout?.setOnRefreshListener {
            //重新请求数据
            mCurrentVM.requestMoreRunDataFragment(type, key)
        }
    }

    override fun initData() {
        arguments?.let {
            type = it.getString("type")
            key = it.getString("key")
        }

        // Rows are ordered by sort, with ties broken by funCode and then by address; for example,
        // two points with sort 1 and funCode 3 are ordered by address.
        mCurrentVM.getPoints().observe(this) { data ->
            val sort = data!!.sortedWith(compareBy<PointBean> { it.sort }.thenBy { it.funCode }
                .thenBy { it.address }).toMutableList()
            // Ends the refresh indicator after a 100 ms delay.
            refreshLayout?.finishRefresh(100)
            adapter?.setData(sort)
            recyclerView?.run {
                // Only an emission that finds the list GONE fades it in over 500 ms; later
                // emissions skip the animation.
                if (visibility == View.GONE) {
                    YoYo.with(AlphaAnimator()).duration(500).playOn(this)
                    visibility = View.VISIBLE
                }
                // A point selected before the data arrived is scrolled to 500 ms after the new
                // rows are set.
                selecctPoint?.let { point ->
                    postDelayed({
                        startSmoothScroll(point)
                    },500)
                }
            }
        }
        mCurrentVM.getAction().observe(this) {
            val data = it.msg
            when (it.action) {
                MonitorAction.NOTIFY_ADAPTER -> {
                    // msg carries no declared type, so only a non-empty ArrayList is treated as
                    // adapter positions, and each position is redrawn on its own.
                    if (data is ArrayList<*>) {
                        if (data.isNotEmpty()) {
                            (data as ArrayList<Int>).forEach {
                                adapter?.notifyItemChanged(it)
                            }

                        }
                    }
                }
            }
        }
        mCurrentVM.getEmptyPoint().observe(this) {
            if (it) {
                moreRunPointListener?.notifyEmptyPoint()
                // The flag is reset after notifying, so each true value reaches the listener once
                // and a later re-delivery sees false.
                mCurrentVM.getEmptyPoint().value = false
            }
        }
        refreshLayout?.autoRefresh(300)
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        // A null refreshLayout means initView has not run yet, so such events are dropped.
        if (refreshLayout == null) {
            return
        }
        event.keyEvent?.forEach {
            when (it.type) {
                "point_info" -> {
                    // The as? cast passes null when the payload is not a list.
                    mCurrentVM.dealPointInfo(it.data as? MutableList<PointBean>)
                }
            }
        }
    }

    override fun onActivityResume() {
        super.onActivityResume()

        Timber.tag("Test").d("准备更新列表:MoreRunDataFragment:onActivityResume")
        refreshChangeData()
    }

    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        // The first resume is skipped; the first load comes from the autoRefresh in initData.
        if (!first) {
            Timber.tag("Test").d("准备更新列表:MoreRunDataFragment:onFragmentResume")
            refreshChangeData()
        }
    }


    /**
     * 刷新检测到数据变更
     */
    private fun refreshChangeData() {
        if (adapter?.count != 0) {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Holds a point waiting to be scrolled to; it is cleared only when a row with a matching
     * address and funCode is found, so an early selection is retried on the next list emission.
     */
    var selecctPoint: PointBean?=null
    fun setSelecctPoint1(pointBean: PointBean) {
        selecctPoint=pointBean
        startSmoothScroll(pointBean)
    }

    private fun startSmoothScroll(point: PointBean){
        recyclerView?.let {
            // With an empty adapter nothing happens, and selecctPoint stays set for the next list
            // emission.
            if ((adapter?.count ?: 0) > 0) {
                // Points are matched by address and function code.
                adapter?.data?.forEachIndexed { index, point1 ->
                    if (point.address == point1.address && point.funCode == point1.funCode) {
                        //查找到开启定位
                        adapter?.selecctPoint = point
                        // 创建一个滚动器
                        val scroller = object : LinearSmoothScroller(it.context) {
                            // 滚动到目标项置顶
                            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
                        }
                        // SNAP_TO_START puts the target row at the top of the list.
                        scroller.targetPosition = index
                        // 执行滚动
                        recyclerView?.layoutManager?.startSmoothScroll(scroller)
                        // Redraws the matched row so it is rendered with the adapter's new
                        // selecctPoint.
                        adapter?.notifyItemChanged(index)
                        selecctPoint=null
                    }
                }
            }
        }
    }

    override fun loopDataNotify() {
        super.loopDataNotify()
        // The polling tick reloads only while CollectDataUtil reports its temporary queue as
        // empty.
        if (CollectDataUtil.isTemporaryQueueEmpty()) {
            mCurrentVM.requestMoreRunDataFragment(type, key)
        }
    }
}
