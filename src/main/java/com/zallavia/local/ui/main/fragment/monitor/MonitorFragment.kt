/*
 * Local monitor page: a header with model and serial from ProtocolUtil, an energy-flow panel fed
 * by MonitorVm.flowChart, and two child pages, run data and base data, swapped in one container.
 * Local events carrying point_info lists go to the view model, and every event is also passed on
 * to both child pages.
 */
package com.zallavia.local.ui.main.fragment.monitor

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.hjq.demo.R
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.main.fragment.monitor.bean.FlowChartBean
import com.zallavia.local.ui.main.fragment.monitor.bean.FlowType
import com.zallavia.local.ui.main.fragment.monitor.fragment.BaseDataFragment
import com.zallavia.local.ui.main.fragment.monitor.fragment.RunDataFragment
import com.zallavia.local.ui.main.fragment.monitor.module.MonitorVm
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean

/**
 * 本地监控：设备信息、能流数据，运行数据 / 基础数据两页
 */
class MonitorFragment : LocalVmFragment<MonitorVm>() {

    companion object {
        fun newInstance() = MonitorFragment()
    }

    /**
     * Both child fragments are created once and kept. Switching only shows and hides them, so each
     * keeps its state.
     */
    private val pages by lazy { listOf(RunDataFragment.newInstance(), BaseDataFragment.newInstance()) }
    private var page = 0

    override fun getLayoutId(): Int = R.layout.fragment_local_monitor_screen

    override fun initView() {
        mView?.findViewById<View>(R.id.tv_monitor_run)?.setOnClickListener { switchPage(0) }
        mView?.findViewById<View>(R.id.tv_monitor_base)?.setOnClickListener { switchPage(1) }
        // The run data page is shown first, before any data request is made.
        switchPage(0)
        refreshHeadInfo()
    }

    override fun initData() {
        mCurrentVM.flowChart.observe(this) { showFlow(it) }
        mCurrentVM.requestMonitorData()
    }

    /**
     * 刷新设备型号与序列号
     */
    fun refreshHeadInfo() {
        mView?.findViewById<TextView>(R.id.tv_monitor_name)?.text = ProtocolUtil.getModel()
        mView?.findViewById<TextView>(R.id.tv_monitor_sn)?.text = ProtocolUtil.getSn()
    }

    private fun switchPage(index: Int) {
        page = index
        val trans = childFragmentManager.beginTransaction()
        pages.forEachIndexed { i, fragment ->
            if (i == index) {
                // A page is added the first time it is selected and shown after that. Pages not
                // selected are hidden only if they were already added.
                if (fragment.isAdded) trans.show(fragment) else trans.add(R.id.fl_monitor_container, fragment)
            } else if (fragment.isAdded) {
                trans.hide(fragment)
            }
        }
        // Allowing state loss lets a switch run even after the state is saved, though such a
        // commit may be lost on restore.
        trans.commitAllowingStateLoss()
    }

    private fun showFlow(bean: FlowChartBean?) {
        // The panel hides for a null bean or FlowType.NULL, but the rows below are still filled
        // for FlowType.NULL.
        mView?.findViewById<View>(R.id.ll_monitor_flow)?.visibility =
            if (bean == null || bean.flowType == FlowType.NULL) View.GONE else View.VISIBLE
        if (bean == null) return
        flow(R.id.tv_flow_pv, R.string.local_monitor_pv, bean.pvPowerPoint)
        flow(R.id.tv_flow_grid, R.string.local_monitor_grid, bean.gridPowerPoint)
        flow(R.id.tv_flow_battery, R.string.local_monitor_battery, bean.batteryPowerPoint)
        // With no load point, the load row shows output active power instead.
        flow(R.id.tv_flow_load, R.string.local_monitor_load, bean.loadPowerPoint ?: bean.outputActivePowerPoint)
        flow(R.id.tv_flow_gen, R.string.local_monitor_gen, bean.genPowerPoint)
    }

    private fun flow(id: Int, @StringRes name: Int, point: PointBean?) {
        mView?.findViewById<TextView>(id)?.apply {
            // A row without a point is hidden, but its text is still set from whatever the view
            // model returns for a null point.
            visibility = if (point == null) View.GONE else View.VISIBLE
            text = getString(R.string.local_monitor_flow, getString(name), mCurrentVM.getFlowValue(point), mCurrentVM.getFlowUnit(point))
        }
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        // Events that arrive before the view exists are dropped, for the child pages as well.
        if (mView == null) return
        event.keyEvent?.forEach {
            if (it.type == "point_info") {
                @Suppress("UNCHECKED_CAST")
                mCurrentVM.dealPointInfo(it.data as? List<PointBean>)
            }
        }
        // Every event reaches both pages, whether or not they are added or visible.
        pages.forEach { it.dealLocalInfo(event) }
    }
}
