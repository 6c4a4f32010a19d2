/*
 * Serves the run-data screen and its tabs. requestMoreRunData publishes the run groups that have
 * points. While tab checking runs, a main-thread task checks every three seconds and reloads the
 * groups whenever their keys change. A tab calls requestMoreRunDataFragment to publish its points
 * and queue their blocks for reading. dealPointInfo then turns device updates into changed row
 * positions, sent through action. groups stays empty, so search and tab lookups find nothing,
 * until requestMoreRunData has run.
 */
package com.zallavia.local.ui.morerundata.module

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.main.fragment.monitor.module.MonitorAction
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.YGroup
import org.greenrobot.eventbus.EventBus

/**
 * 更多运行数据：页面用 keys（有点的运行分组）与页签切换检查；各页签用 points、action、emptyPoint
 */
class MoreRunDataVm : BaseVM() {

    private val keys = BaseLiveData<List<YGroup>>()
    private val points = BaseLiveData<List<PointBean>>()
    private val action = BaseLiveData<MonitorAction>()
    private val emptyPoint = BaseLiveData<Boolean>()
    private var groups: List<YGroup> = emptyList()
    /**
     * Uses the main looper, so tabCheck runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** 主控点变化会改变各分组的点，页面可见时定时核对分组 */
    private val tabCheck = object : Runnable {
        override fun run() {
            // Compares the keys in order, so a reordered group list also triggers a reload.
            if (loadGroups().map { it.key } != groups.map { it.key }) {
                requestMoreRunData()
            }
            // Reposts itself, so the check repeats until stopTabChange or onCleared removes it.
            handler.postDelayed(this, TAB_CHECK_INTERVAL)
        }
    }

    fun getKeys(): BaseLiveData<List<YGroup>> = keys

    fun getPoints(): BaseLiveData<List<PointBean>> = points

    fun getAction(): BaseLiveData<MonitorAction> = action

    fun getEmptyPoint(): BaseLiveData<Boolean> = emptyPoint

    private fun loadGroups(): List<YGroup> = ProtocolUtil.getProtocolGroups(PointUIType.YC_RUN).filter {
        ProtocolUtil.getProtocolPoints(PointUIType.YC_RUN, it.key).isNotEmpty()
    }

    fun requestMoreRunData() {
        groups = loadGroups()
        keys.value = groups
    }

    fun refreshTabChange() {
        // Removing the callback first keeps repeated calls from starting a second check chain.
        handler.removeCallbacks(tabCheck)
        handler.postDelayed(tabCheck, TAB_CHECK_INTERVAL)
    }

    fun stopTabChange() {
        handler.removeCallbacks(tabCheck)
    }

    /**
     * 全部运行数据点（供搜索）
     */
    fun getMoreRunPoints(): ArrayList<PointBean> =
        ArrayList(groups.flatMap { ProtocolUtil.getProtocolPoints(PointUIType.YC_RUN, it.key) })

    /**
     * 点所在页签的序号，不在任何页签时为 -1
     */
    fun getTabIndex(point: PointBean): Int = groups.indexOfFirst { group ->
        ProtocolUtil.getProtocolPoints(PointUIType.YC_RUN, group.key).any { it.address == point.address }
    }

    /**
     * 页签的点：为空时通知页面；否则把所在块放进临时队列读取
     */
    fun requestMoreRunDataFragment(type: String?, key: String?) {
        val pointList = ProtocolUtil.getProtocolPoints(type ?: PointUIType.YC_RUN, key)
        if (pointList.isEmpty()) {
            // The tab is told it is empty and nothing is queued; points keeps its previous value.
            emptyPoint.value = true
            return
        }
        points.value = pointList
        // Only the blocks that hold this tab's points are queued, with isStart set on the inner
        // event.
        val blockData = ProtocolUtil.getProtocolBlockPoints(PointUIType.TEMPORARY_QUEUE_MONITOR, PointUIType.MODULE_YC, pointList.toMutableList())
        if (blockData.isNotEmpty()) {
            EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(),
                arrayOf(ServiceEventBean("temporary_queue").apply {
                    data = blockData
                    keyEvent = arrayOf(ServiceEventBean("temporary_queue", isStart = true))
                })))
        }
    }

    /**
     * 设备回传的点：找出本页签中值有变化的对应行并通知刷新
     */
    fun dealPointInfo(updatePoints: List<PointBean>?) {
        // Nothing is done before a tab has published its points.
        val current = points.value ?: return
        ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<ArrayList<Int>>() {
            override fun doInBackground(): ArrayList<Int> {
                val position = arrayListOf<Int>()
                current.forEachIndexed { index, bean ->
                    if (bean.needUpdate() && updatePoints?.any { it.address == bean.address } == true) {
                        position.add(index)
                    }
                }
                return position
            }

            override fun onSuccess(result: ArrayList<Int>) {
                // Posts only when at least one row changed.
                if (result.isNotEmpty()) {
                    action.value = MonitorAction(MonitorAction.NOTIFY_ADAPTER, result)
                }
            }
        })
    }

    override fun onCleared() {
        handler.removeCallbacks(tabCheck)
        super.onCleared()
    }

    companion object {
        private const val TAB_CHECK_INTERVAL = 3000L
    }
}
