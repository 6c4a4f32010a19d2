/*
 * Shows a time-curve plan block as a list of periods. A refresh loads the protocol points named by
 * the arguments, renders them at once from their current values, and posts their blocks to the
 * temporary read queue. Later point_info events that touch the block render the list again. Points
 * with a positive serial in userDefined2 give the period times, and the next two untagged points
 * give that period's active and reactive power.
 */
package com.zallavia.local.ui.main.fragment.setting.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseVM
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.main.fragment.setting.adapter.SettingCurvePlanAdapter
import com.zallavia.local.ui.main.fragment.setting.bean.TimeCurvePlanBean
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.YKBlockBean
import org.greenrobot.eventbus.EventBus

/**
 * 曲线计划：按时段块显示各时段（序号奇数为开始、偶数为结束，高字节时、低字节分）及其后的有功/无功功率
 */
class SettingCurvePlanFragment : LocalVmFragment<BaseVM>() {

    companion object {
        /**
         * type, key and countKey are read back from the arguments on every refresh; a missing type
         * falls back to YK_SETTING.
         */
        fun newInstance(type: String, key: String, countKey: String) = SettingCurvePlanFragment().apply {
            arguments = Bundle().apply {
                putString("type", type)
                putString("key", key)
                putString("countKey", countKey)
            }
        }
    }

    private var refreshLayout: SmartRefreshLayout? = null
    private lateinit var adapter: SettingCurvePlanAdapter
    private var block: YKBlockBean? = null

    override fun getLayoutId(): Int = R.layout.fragment_local_setting_curve_plan_screen

    override fun initView() {
        refreshLayout = mView?.findViewById(R.id.refreshLayout)
        adapter = SettingCurvePlanAdapter(mContext)
        mView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener { requestCurvePlan() }
    }

    override fun initData() {
        refreshLayout?.autoRefresh(300)
    }

    private fun requestCurvePlan() {
        val points = ProtocolUtil.getProtocolPoints(arguments?.getString("type") ?: PointUIType.YK_SETTING, arguments?.getString("key"))
        // Only the first point is used, and only if it is a YKBlockBean; otherwise block is null
        // and the list is emptied.
        block = points.firstOrNull() as? YKBlockBean
        showCurvePlan()
        val queue = ProtocolUtil.getProtocolBlockPoints(PointUIType.TEMPORARY_QUEUE_MONITOR, PointUIType.MODULE_YK, points.toMutableList())
        if (queue.isNotEmpty()) {
            EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), ServiceEventBean("temporary_queue").apply { data = queue }))
        }
    }

    private fun showCurvePlan() {
        refreshLayout?.finishRefresh(100)
        val countKey = arguments?.getString("countKey")
        // -1 means no count point was seen, so every parsed period is shown.
        var count = -1
        val plans = ArrayList<TimeCurvePlanBean>()
        var plan: TimeCurvePlanBean? = null
        block?.pointList?.forEach {
            val serial = NumberUtil.parseInt(it.userDefined2)
            val value = NumberUtil.parseInt(it.value)
            when {
                countKey == it.userDefined2 -> count = value
                serial > 0 && serial % 2 == 1 -> plan = TimeCurvePlanBean().apply {
                    // The high byte is the hour and the low byte the minute: 0x081E gives 8:30.
                    startHour = (value and 0xff00) shr 8
                    startMin = value and 0xff
                    plans.add(this)
                }
                // An even serial closes the latest period; before any odd serial there is no
                // period, so the value is dropped.
                serial > 0 -> plan?.apply {
                    endHour = (value and 0xff00) shr 8
                    endMin = value and 0xff
                }
                // Untagged points fill the latest period's active power first, then its reactive
                // power; further ones, and any before the first period, are ignored.
                plan?.powerPoint == null -> plan?.apply {
                    powerPoint = it
                    powerDesc = it.title
                    power = it.value?.toString()
                }
                plan?.noPowerPoint == null -> plan?.apply {
                    noPowerPoint = it
                    noPowerDesc = it.title
                    noPower = it.value?.toString()
                }
            }
        }
        // The count point limits how many periods are shown: count 2 with 4 periods shows the
        // first 2, while -1 or a count of 4 or more shows all 4.
        adapter.setData(if (count in 0 until plans.size) plans.subList(0, count) else plans)
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        // Events that arrive before initView has bound the views are ignored.
        if (refreshLayout == null) return
        event.keyEvent?.forEach { item ->
            val updates = item.data as? List<*>
            // Renders again only when some updated point shares an address with a point of the
            // current block.
            if (item.type == "point_info" && updates != null &&
                updates.any { p -> block?.pointList?.any { it.address == (p as? PointBean)?.address } == true }
            ) {
                showCurvePlan()
            }
        }
    }
}
