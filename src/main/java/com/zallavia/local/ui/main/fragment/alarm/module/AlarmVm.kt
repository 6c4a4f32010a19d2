/*
 * Holds the alarm screen's state: the sorted alarm points in keys, the counts and pie slices in
 * alarmCount, and action. refreshKeys is the central path. It reads points from ProtocolUtil,
 * sorts them, updates the counts and then the list, and can post a polling command over EventBus.
 * requestAlarmData and dealPointInfo both lead into it. setPieChart draws the slices and passes
 * slice taps to an OnPieSelectListener.
 */
package com.zallavia.local.ui.main.fragment.alarm.module

import android.content.Context
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.main.fragment.alarm.bean.AlarmCountBean
import com.zallavia.local.ui.main.fragment.monitor.module.MonitorAction
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.YXPointBean
import com.zallavia.main.ui.home.alarm.PerData
import com.zallavia.main.ui.station.chart.ChartHelper
import org.greenrobot.eventbus.EventBus
import java.util.Collections

class AlarmVm : BaseVM() {
    val action = BaseLiveData<MonitorAction>()
    val keys = BaseLiveData<List<PointBean>>()

    val alarmCount = BaseLiveData<AlarmCountBean>()
    /**
     * By default a plain call both refreshes the list and queues polling.
     */
    fun requestAlarmData(sendQueue: Boolean = true, fromRefresh: Boolean = false) { // 获取点表信息
        refreshKeys(sendQueue, fromRefresh)
    }

    /**
     * Calls run one at a time on this instance, so the compare-and-replace of alarmCount is not
     * interleaved.
     */
    @Synchronized
    private fun refreshChart(it: MutableList<PointBean>) {
        val perDataList = mutableListOf<PerData>()
        var errorCount = 0
        var commonCount = 0

        if (it.isNotEmpty()) {
            it.forEach { pointBean ->
                if (pointBean is YXPointBean && PointUIType.YX_ALARM_INSIDE == pointBean.group) {
                    errorCount += 1
                } else {
                    commonCount += 1
                }
            }
        }
        // A new value is published only when a count changes. For example, a previous 2 important
        // and 3 common against the same new counts sends nothing to observers. On the first call
        // the value is null, so it always publishes.
        if (alarmCount.value?.importantCount != errorCount || alarmCount.value?.commonCount != commonCount) {
            // An empty category adds no slice. With 0 important and 4 common, the chart gets a
            // single blue slice labelled "4".
            if (errorCount > 0) {
                val errColor = ContextCompat.getColor(ActivityUtils.getTopActivity(), R.color.kh_sub_color_red_f46262)
                perDataList.add(PerData(errorCount, errorCount.toString(), errColor, PointUIType.YX_ALARM_INSIDE))
            }
            if (commonCount > 0) {
                val errColor = ContextCompat.getColor(ActivityUtils.getTopActivity(), R.color.kh_primary_color_blue_40a4d6)
                perDataList.add(PerData(commonCount, commonCount.toString(), errColor, PointUIType.YX_ALARM_NORMAL))
            }

            alarmCount.value = AlarmCountBean().apply {
                this.totalCount = it.size
                this.importantCount = errorCount
                this.commonCount = commonCount
                this.charts = perDataList
            }
        }

    }

    /**
     * The first YX point whose userDefined2 is YX_ALARM triggers one refresh without queueing,
     * however many such points the batch holds. A null list or a batch with no match does nothing.
     */
    fun dealPointInfo(points: List<PointBean>?) {
        points?.forEach {
            if (it is YXPointBean && PointUIType.YX_ALARM == it.userDefined2) {
                refreshKeys(false)
                return // 获取一条直接退出
            }
        }
    }

    fun refreshKeys(sendQueue: Boolean, fromRefresh: Boolean = false) {
        val list = ProtocolUtil.getProtocolPoints(PointUIType.YX_ALARM, PointUIType.YX_STATUS_UNNORMAL).toMutableList()
        // Two YX points in different groups are ordered by the string form of their group.
        // Otherwise points go in ascending address order; for example, addresses 12 and 5 in the
        // same group put 5 first.
        val comparator: Comparator<PointBean> = Comparator<PointBean> { o1, o2 ->
            if (o1 is YXPointBean && o2 is YXPointBean) {
                if (o1.group != o2.group) {
                    return@Comparator "${o1.group}".compareTo("${o2.group}")
                }
            }
            o1.address - o2.address
        }
        Collections.sort(list, comparator)
        refreshChart(list)
        keys.value = list
        if (sendQueue) { // 加入到轮询数据队列中
            // Polling uses this wider set of points, not the sorted list shown on screen.
            val blockPointBeans = ProtocolUtil.getProtocolPoints(PointUIType.YX_ALARM, null) // 获取点表中所有的告警点位，包含未显示在列表中的点位
            val data = ProtocolUtil.getProtocolBlockPoints(PointUIType.TEMPORARY_QUEUE_MONITOR, PointUIType.MODULE_YX, blockPointBeans.toMutableList(), true) // 获取命令

            // Nothing is posted when no commands were built.
            if (data.isNotEmpty()) {
                // The inner event carries the commands, and its start flag is the inverse of
                // fromRefresh, so a refresh-triggered call sends isStart false. It is then wrapped
                // in an outer event for the current model.
                val list = ServiceEventBean("temporary_queue").apply {
                    this.data = data
                    this.keyEvent = arrayOf(ServiceEventBean("temporary_queue", isStart = fromRefresh.not()))
                }
                EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), arrayOf(list)))
            }
        }
    }

    fun setPieChart(context: Context, pieChart: PieChart?, list: List<PerData>, anim: Boolean, listener: OnPieSelectListener?) {
        ChartHelper.setPieChartData(context, pieChart!!, list as MutableList<PerData>)
        pieChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // Only slices whose entry data is a String are reported; other selections are
                // ignored.
                val level = e?.data as? String ?: return
                listener?.onPieSelect(level)
            }

            override fun onNothingSelected() {
                listener?.onPieSelectNoSelect()
            }
        })
    }

    /**
     * Both callbacks have empty defaults, so an implementer overrides only the one it needs.
     */
    interface OnPieSelectListener {
        fun onPieSelect(level: String) {}
        fun onPieSelectNoSelect() {}
    }
}
