/*
 * Shows the "more" menu. The view model's infos LiveData fills a MoreAdapter, and tapping an entry
 * opens the matching screen through RouteMrg, chosen by the entry's MoreType. All setup happens in
 * initData, while initView is left empty.
 */
package com.zallavia.local.ui.main.kc541.fragment.more

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.hjq.base.BaseAdapter
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.ui.main.fragment.more.adapter.MoreAdapter
import com.zallavia.local.ui.main.fragment.more.bean.MoreType
import com.zallavia.local.ui.main.kc541.fragment.more.module.KC541MoreVm

/**
 * desc   : 更多
 */
class KC541MoreFragment : LocalVmFragment<KC541MoreVm>() {

    companion object {

        fun newInstance(): KC541MoreFragment {
            return KC541MoreFragment()
        }
    }

    val tvTitle by lazy { mView?.findViewById<TextView>(R.id.tvTitle) }
    val recyclerView by lazy { mView?.findViewById<RecyclerView>(R.id.recyclerView) }
    var adapter: MoreAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_local_more
    }

    override fun initView() {
    }

    override fun initData() {
        // Pushes the title below the status bar by adding the status bar height to its top margin.
        tvTitle?.let {
            BarUtils.addMarginTopEqualStatusBarHeight(it)
        }
        adapter = MoreAdapter(mContext)
        adapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
                // A null item, a null type, or any type not listed here leaves the tap with no
                // effect.
                when (adapter?.getItem(position)?.type) {
                    MoreType.DEVICE_UPGRADE-> RouteMrg.toDeviceUpgradeTypeKC541()
                    MoreType.POWER_CONTROL -> RouteMrg.toPowerControl()
                    MoreType.PLANNING_CURVE -> RouteMrg.toPlanningCurve()
                    MoreType.DEVICE_GROUP_CONTROL -> RouteMrg.toGroupControlDeviceList()
                    MoreType.CHARGE_DISCHARGE_RECORD -> RouteMrg.toChargeDischargeRecord()
                    else -> {}
                }
            }
        })
        recyclerView?.adapter = adapter
        mCurrentVM.infos.observe(this) {
            adapter?.setData(it)
        }
        // Called after the observer is registered, so whatever list the view model posts during
        // its own initData reaches the adapter.
        mCurrentVM.initData()
    }
}
