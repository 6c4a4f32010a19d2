/*
 * Shows the device header (serial, model, optional icon) above a paged list of fault records that
 * supports pull-to-refresh and load-more. Refresh and load-more gestures call the view model, and
 * LiveData observers registered in initData feed the results back. A list whose page is 0 replaces
 * the adapter contents, and other pages append to them. The observers are attached before
 * mCurrentVM.initData() and the automatic refresh, so the first results are not missed.
 */
package com.zallavia.local.ui.faultrecord

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.faultrecord.adapter.FaultRecordAdapter
import com.zallavia.local.ui.faultrecord.module.FaultRecordVm
import com.zallavia.local.util.protocol.ProtocolUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

@SuppressWarnings("unused","WeakerAccess")
@Route(path = RouteMrg.FAULT_RECORD)
class FaultRecordActivity : LocalVmActivity<FaultRecordVm>() {
    val tvSn: TextView? by lazy { findViewById(R.id.tvSn) }
    val tvModel: TextView? by lazy { findViewById(R.id.tvModel) }
    val ivDevice: ImageView? by lazy { findViewById(R.id.ivDevice) }
    val recyclerView: RecyclerView? by lazy { findViewById(R.id.recyclerView) }
    val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.refreshLayout) }
    var adapter : FaultRecordAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_local_fault_record
    }

    override fun initView() {
        tvSn?.text = ProtocolUtil.getSn()
        tvModel?.text = "${ProtocolUtil.getModel()}"
        ivDevice?.setImageResource(ProtocolUtil.getDeviceIconResuource())
        if (!ProtocolUtil.showDeviceImg()){
            ivDevice?.visibility = View.GONE
        }else{
            ivDevice?.visibility = View.VISIBLE
        }

        adapter = FaultRecordAdapter(mContext)

        adapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener{
            override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
                // Opens the detail screen only when the clicked position still maps to an item.
                adapter?.getItem(position)?.let { RouteMrg.toFaultRecordDetail(it) }
            }
        })
        recyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshListener {
            // A refresh starts paging again, so load-more is re-enabled after an earlier page
            // turned it off.
            refreshLayout?.setEnableLoadMore(true)
            mCurrentVM.requestCountData()
        }
        refreshLayout?.setOnLoadMoreListener {
            mCurrentVM.requestCountLoadMore()
        }
    }

    override fun initData() {
        mCurrentVM.mAction.observe(this, Observer { action ->
            when(action.action){
                "showWaitingDialog" -> showDialog(null, true)
                "dismissWaitingDialog" -> hideDialog()
                "showToast" -> if (action.message is String) toast(action.message)
            }
        })

        mCurrentVM.counts.observe(this, Observer {
            // A total of zero ends both the refresh and load-more indicators from this observer.
            if (it == 0){
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
            }
        })

        mCurrentVM.listDatas.observe(this, Observer {
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()

            val count = mCurrentVM.counts.value ?: 0
            val listSize = it?.size ?: 0
            // The Elvis operator binds tighter than ==, so a null page counts as page 0 and clears
            // the adapter before the new items are added.
            if (mCurrentVM.page.value ?: 0 == 0) adapter?.setData(null)

            it?.forEach { adapter?.addItem(it) }

            // Stops paging when a page is short or everything is loaded. For example, a page of 3
            // items (fewer than 5) disables load-more, as does an adapter holding 12 items when
            // counts is 12.
            if (listSize < 5 || adapter!!.count >= count) refreshLayout?.setEnableLoadMore(false)
        })

        mCurrentVM.initData()

        // A zero-delay auto refresh fires the refresh listener, which requests the first page.
        refreshLayout?.autoRefresh(0)
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        super.dealLocalInfo(event)
        // Events are passed to the view model only when the tvModel view was found in the layout.
        if (tvModel == null) return
        mCurrentVM.dealLocalInfo(event)
    }
}
