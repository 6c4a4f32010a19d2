/*
 * Backs a monitoring screen. The request methods gather protocol points (run keys, base keys and
 * the power points of a flow chart), publish them through LiveData, and post a nested
 * "temporary_queue" event on EventBus that lists the block points to collect. When new point
 * values arrive, dealPointInfo runs three background tasks. Their results become adapter-refresh
 * positions on action, or a republished flowChart. dealPointInfo reads runKeys, baseKeys and
 * localFlowChart, so a request method must run first to fill them. getFlowValue and getFlowUnit
 * apply matching thresholds, so that a value and its unit label are scaled together.
 */
package com.zallavia.local.ui.main.fragment.monitor.module

import android.text.TextUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.main.fragment.monitor.bean.FlowChartBean
import com.zallavia.local.ui.main.fragment.monitor.bean.FlowType
import com.zallavia.local.ui.main.fragment.monitor.util.FlowChartFactory
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.YCPointBean
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 *    desc   : 监控页面 ViewModel
 */
class MonitorVm : BaseVM() {

    /**
     * Carries the list positions to refresh: NOTIFY_ADAPTER for the runKeys list and
     * NOTIFY_ADAPTER_BASE for the baseKeys list.
     */
    val action = BaseLiveData<MonitorAction>()
    val runKeys = BaseLiveData<List<PointBean>>()
    val baseKeys = BaseLiveData<List<PointBean>>()
    /**
     * Set only when the gating in requestMonitorData or dealPointInfo allows it, so it can lag
     * behind localFlowChart.
     */
    val flowChart = BaseLiveData<FlowChartBean>()

    // 本地使用的
    var localFlowChart: FlowChartBean? = null

    /**
     * 单独请求运行信息
     */
    fun requestRunData(fromRefresh:Boolean = false){
        // Publishes only the run keys; baseKeys and localFlowChart are left as they were.
        val keys = ProtocolUtil.getProtocolPoints(PointUIType.YC_KEY)
        runKeys.value = keys
        val blockData = ProtocolUtil.getProtocolBlockPoints(PointUIType.TEMPORARY_QUEUE_MONITOR, PointUIType.MODULE_YC, keys.toMutableList())
		if (blockData.isNotEmpty()) {
			// The event is posted only when at least one block point was resolved. The outer bean
			// holds the model, and its single "temporary_queue" child carries the points. isStart
			// is true on a first request and false when fromRefresh is set.
			EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(),
				arrayOf(
					ServiceEventBean("temporary_queue").apply {
						data = blockData
						keyEvent = arrayOf(ServiceEventBean("temporary_queue", isStart = !fromRefresh))
					})))
        }
    }

    /**
     * 请求监控信息
     */
    fun requestMonitorData(fromRefresh:Boolean = false){
        // Collects run keys, base keys and every non-null flow-chart point into one list;
        // duplicates are not removed.
        val allKeys = arrayListOf<PointBean>()
        val keys = ProtocolUtil.getProtocolPoints(PointUIType.YC_KEY)
        runKeys.value = keys
        val base = ProtocolUtil.getProtocolPoints(PointUIType.YC_BASE)
        baseKeys.value = base
        allKeys.addAll(keys)
        allKeys.addAll(base)
        // Replaces the chart on every call, so later dealPointInfo tasks compare against this new
        // instance.
        localFlowChart = FlowChartFactory.getFlowChart()
        localFlowChart?.pvPowerPoint?.let { allKeys.add(it) }
        localFlowChart?.gridPowerPoint?.let { allKeys.add(it) }
        localFlowChart?.batteryPowerPoint?.let {
            allKeys.add(it)
            // Besides the battery power point itself, the main-control points looked up by its
            // address are also requested.
            ProtocolUtil.getMainControlPointByChildAddress(it.address).forEach { i ->
                allKeys.add(i)
            }
        }
        localFlowChart?.loadPowerPoint?.let { allKeys.add(it) }
        localFlowChart?.socPoint?.let { allKeys.add(it) }

        localFlowChart?.genFunPoint?.let { allKeys.add(it) }
        localFlowChart?.genPowerPoint?.let { allKeys.add(it) }
        localFlowChart?.genMeterPoint?.let { allKeys.add(it) }
        localFlowChart?.outputActivePowerPoint?.let { allKeys.add(it) }


        // For the no-PV battery/grid/load layout, publication is gated. A meter state of "1"
        // publishes, and so does any non-null meter state. With no meter state, the chart is
        // published only if pvPowerPoint is null and genFun reads 0. Otherwise flowChart keeps its
        // previous value.
        if (localFlowChart?.flowType == FlowType.TYPE_NO_PV_HAS_BATTERY_GRID_LOAD) {

            // A non-String originalValue becomes null through the as? cast before parsing.
            if (NumberUtil.parseInt(localFlowChart?.meterStatePoint?.originalValue as? String) == 1) {
                flowChart.value = localFlowChart
            } else {
                if (localFlowChart?.meterStatePoint?.originalValue != null) {
                    flowChart.value = localFlowChart
                } else {
                    if ( localFlowChart?.genFunPoint?.originalValue != null) {
                        if (localFlowChart?.pvPowerPoint == null && NumberUtil.parseInt(localFlowChart?.genFunPoint?.originalValue as? String) == 0) {
                            flowChart.value = localFlowChart
                        }
                    }
                }
            }
        } else {
            flowChart.value = localFlowChart
        }

        val blockData = ProtocolUtil.getProtocolBlockPoints(PointUIType.TEMPORARY_QUEUE_MONITOR, PointUIType.MODULE_YC, allKeys)
		if (blockData.isNotEmpty()) {
			EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(),
				arrayOf(
					ServiceEventBean("temporary_queue").apply {
						data = blockData
						keyEvent = arrayOf(ServiceEventBean(
							"temporary_queue",
							isStart = !fromRefresh))
					})))
        }
    }

    /**
     * 请求监控主页面基础信息
     */
    fun requestBaseData(fromRefresh:Boolean = false){
        // Publishes only the base keys, then posts the same kind of event as requestRunData.
        val base = ProtocolUtil.getProtocolPoints(PointUIType.YC_BASE)
        baseKeys.value = base
        val blockData = ProtocolUtil.getProtocolBlockPoints(PointUIType.TEMPORARY_QUEUE_MONITOR, PointUIType.MODULE_YC, base.toMutableList())
		if (blockData.isNotEmpty()) {
			EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(),
				arrayOf(
					ServiceEventBean("temporary_queue").apply {
						data = blockData
						keyEvent = arrayOf(ServiceEventBean("temporary_queue", isStart = !fromRefresh))
					})))
        }
    }

    /**
     * Starts three independent tasks on the cached pool, so their onSuccess callbacks can arrive
     * in any order.
     */
    fun dealPointInfo(points: List<PointBean>?){

        ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<List<Int>>() {
            override fun doInBackground(): List<Int> {
                val position = arrayListOf<Int>()
                // An index is recorded for each run key that needs an update and shares an address
                // with an incoming point. With runKeys [A, B] and points [B], the result is [1]. A
                // repeated address in points adds its index twice.
                runKeys.value?.forEachIndexed { index, it ->
                    if (it.needUpdate()) {
                        points?.forEachIndexed { _, it1 ->
                            if (it.address == it1.address) {
                                Timber.tag("Test").d("准备更新：${it1.title}_${it1.address}_${index}")
                                position.add(index)
                            }
                        }
                    }
                }
                return position
            }

            override fun onSuccess(result: List<Int>) {
                // Fires even when the list is empty.
                action.value = MonitorAction(MonitorAction.NOTIFY_ADAPTER, result)
            }
        })

        ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<List<Int>>() {
            override fun doInBackground(): List<Int> {
                val position = arrayListOf<Int>()

                // Same matching as the run-key task, but against baseKeys, and reported as
                // NOTIFY_ADAPTER_BASE.
                baseKeys.value?.forEachIndexed { index, it ->
                    if (it.needUpdate()) {
                        points?.forEachIndexed { _, it1 ->
                            if (it.address == it1.address) {
                                Timber.tag("Test").d("准备更新：${it1.title}_${index}")
                                position.add(index)
                            }
                        }
                    }
                }
                return position
            }

            override fun onSuccess(result: List<Int>) {
                action.value = MonitorAction(MonitorAction.NOTIFY_ADAPTER_BASE, result)
            }
        })


        // Returns true at the first point that matches a branch. The first two branches ignore the
        // point, so when the flow type and the battery visibility disagree they fire on the first
        // iteration. A null or empty points list yields false.
        ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<Boolean>() {
            override fun doInBackground(): Boolean {
                points?.forEachIndexed { _, it ->
                    when {
                        // The chart claims a battery, but the battery point is a hidden control
                        // point; -1 stands in when there is no battery point. checkFlowType
                        // re-derives the layout.
                        localFlowChart?.flowType == FlowType.TYPE_HAS_PV_LOAD_GRID_BATTERY
								&& ProtocolUtil.isNoShowControlPoint(localFlowChart?.batteryPowerPoint?.address
									?: -1) -> {
                            localFlowChart?.checkFlowType()
                            return true
                        }
                        // The reverse mismatch: the layout has no battery, but the battery point
                        // is visible.
                        localFlowChart?.flowType == FlowType.TYPE_NO_BATTERY_HAS_PV_LOAD_GRID
								&& !ProtocolUtil.isNoShowControlPoint(localFlowChart?.batteryPowerPoint?.address
									?: -1) -> {
                            localFlowChart?.checkFlowType()
                            return true
                        }
                        // Plain power and SOC updates only trigger a redraw; the flow type is not
                        // recomputed.
                        localFlowChart?.pvPowerPoint?.address == it.address -> {
                            return true
                        }

						localFlowChart?.gridPowerPoint?.address == it.address -> {
                            return true
                        }
                        localFlowChart?.batteryPowerPoint?.address == it.address -> {
                            return true
                        }
                        localFlowChart?.loadPowerPoint?.address == it.address -> {
                            return true
                        }
                        localFlowChart?.socPoint?.address == it.address -> {
                            return true
                        }
                        // A meter-state update re-checks the flow type only when the value parses
                        // to 0, but it always triggers a redraw.
                        localFlowChart?.meterStatePoint?.address == it.address -> {
                            if (localFlowChart?.meterStatePoint?.originalValue != null && NumberUtil.parseInt(localFlowChart?.meterStatePoint?.originalValue as? String) == 0) {
                                localFlowChart?.checkFlowType()
                            }
                            return true
                        }
                        // Generator function or meter updates always re-check the layout.
                        localFlowChart?.genFunPoint?.address == it.address || localFlowChart?.genMeterPoint?.address == it.address -> {
                            localFlowChart?.checkFlowType()
                            return true
                        }
                    }
                }
                return false
            }

            override fun onSuccess(result: Boolean) {
                if (result) {
                    flowChart.value = localFlowChart
                }
            }
        })
    }


    /**
     * A null or non-YC point yields "0". A missing unit is treated as kW. For example, 2500 W
     * becomes 2.5, which is scaled to 3 places.
     */
    fun getFlowValue(pointBean: PointBean?): String {
        if (pointBean == null || pointBean !is YCPointBean) {
            return "0"
        }
        val uit = pointBean.unitValue ?: "kW"
        val value = NumberUtil.parseDouble(pointBean.value)
        var finalValue = "0"
        when (uit.lowercase()) {
            "w" ->
                when {
                    // Watt values with magnitude of at least 1,000,000 are divided down to MW, and
                    // those of at least 1000 to kW. This matches the thresholds in getFlowUnit.
                    value >= 1000000 || value <= -1000000 ->
                        finalValue =
                            dealRatioValue((value / 1000000).toString(), pointBean.ratio, 3) ?: ""
                    value >= 1000 || value <= -1000 ->
                        finalValue = dealRatioValue((value / 1000).toString(), pointBean.ratio, 3) ?: ""
                    else ->
                        finalValue =
                            dealRatioValue(value.toString(), pointBean.ratio, 0) ?: ""
                }
            "kw" ->
                when {
                    value >= 1000 || value <= -1000 ->
                        finalValue =
                            dealRatioValue((value / 1000).toString(), pointBean.ratio, 3) ?: ""
                    else ->
                        finalValue =
                            dealRatioValue(value.toString(), pointBean.ratio, 0) ?: ""
                }
            else ->
                finalValue =
                    dealRatioValue(value.toString(), pointBean.ratio, 0) ?: ""
        }
        // Removes every minus sign, so only the magnitude is shown; direction must come from
        // elsewhere.
        return finalValue.replace("-", "")
    }

    /**
     * Null or empty input is returned unchanged, and so is any input whose parsing throws. A
     * carrylength of 0 or less falls back to 3 places, so 0 and 3 behave alike.
     */
    fun dealRatioValue(value: String?, ratio: Double, carrylength: Int = 0): String? {
        var localValue: String? = value
        try {
            if (value.isNullOrEmpty()) {
                return localValue
            }
            return if (carrylength > 0) {
                NumberUtil.parseDoubleScale(value, carrylength)
            } else {
                NumberUtil.parseDoubleScale(value, 3)
            }
        } catch (e: Exception) {

        }
        return localValue

    }


    /**
     * The unit is compared in lower case, but an unscaled result keeps its original casing, such
     * as "(W)". Units other than W or kW always give "(kW)", whatever the value.
     */
    fun getFlowUnit(pointBean: PointBean?): String {
        if (pointBean == null || pointBean !is YCPointBean) {
            return "(kW)"
        }
        val unit = "(" + (pointBean.unitValue ?: "kW") + ")"
        val value = NumberUtil.parseDouble(pointBean.value)
        var finalUnit = "(kW)"
        when (unit.lowercase()) {
            "(w)" ->
                when {
                    value >= 1000000 || value <= -1000000 -> finalUnit = "(MW)"
                    value >= 1000 || value <= -1000 -> finalUnit = "(kW)"
                    else -> finalUnit = unit
                }
            "(kw)" ->
                when {
                    // A kW value of magnitude 1000 or more is shown as MW, which matches the
                    // division in getFlowValue.
                    value >= 1000 || value <= -1000 -> finalUnit = "(MW)"
                    else -> finalUnit = unit
                }
            else -> finalUnit = "(kW)"
        }
        return finalUnit
    }

    /**
     * 是否显示更多运行信息
     */
    fun showMoreRun(): Boolean {
        // Returns true as soon as any YC_RUN group has at least one point, and false when there
        // are no groups.
        ProtocolUtil.getProtocolGroups(PointUIType.YC_RUN).forEach {
            if (ProtocolUtil.getProtocolPoints(PointUIType.YC_RUN, it.key).isNotEmpty()) {
                return true
            }
        }
        return false
    }


    /**
     * 负荷功率大于光伏功率
     */
    fun checkOutputActiveValuePowerAndPvPowerValue(flowChartBean: FlowChartBean): Boolean {
        // A null or non-String value falls back to "0.00", which parses to 0.0.
        var pvP: Double = NumberUtil.parseDouble(flowChartBean.pvPowerPoint?.value as? String
                ?: "0.00")
        var loadP: Double = NumberUtil.parseDouble(flowChartBean.outputActivePowerPoint?.value as? String
                ?: "0.00")
        if (flowChartBean.pvPowerPoint is YCPointBean) {
            if (!TextUtils.isEmpty((flowChartBean.pvPowerPoint as YCPointBean).unitValue)) {
                // Scaling applies only for the exact strings "(kw)" (×1000) and "(MW)"
                // (×1,000,000). Any other unit string leaves the number as is, so a PV point of
                // "2" with "(kw)" becomes 2000.
                if ((flowChartBean.pvPowerPoint as YCPointBean).unitValue == "(kw)") {
                    pvP = pvP * 1000
                } else if ((flowChartBean.pvPowerPoint as YCPointBean).unitValue == "(MW)") {
                    pvP = pvP * 1000 * 1000
                }
            }
        }

        if (flowChartBean.outputActivePowerPoint is YCPointBean) {
            if (!TextUtils.isEmpty((flowChartBean.outputActivePowerPoint as YCPointBean).unitValue)) {
                if ((flowChartBean.outputActivePowerPoint as YCPointBean).unitValue == "(kw)") {
                    loadP = loadP * 1000
                } else if ((flowChartBean.outputActivePowerPoint as YCPointBean).unitValue == "(MW)") {
                    loadP = loadP * 1000 * 1000
                }
            }
        }
        // The comparison is strict, so equal powers return false.
        return loadP > pvP

    }
}
