/*
 * Holds the measurement points that feed the energy-flow chart and derives a FlowType from them.
 * The points are assigned from outside, and checkFlowType must then be called. flowType stays NULL
 * until then. Only the PV, battery, load, meter-state, generator-function and generator-meter
 * points affect the result.
 */
package com.zallavia.local.ui.main.fragment.monitor.bean

import com.hjq.base.util.NumberUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean

/**
 * 能流图的测点及由其得出的能流类型
 */
class FlowChartBean {
    var pvPowerPoint: PointBean? = null
    var gridPowerPoint: PointBean? = null
    var batteryPowerPoint: PointBean? = null
    var loadPowerPoint: PointBean? = null
    var socPoint: PointBean? = null
    var meterStatePoint: PointBean? = null
    var genFunPoint: PointBean? = null
    var genPowerPoint: PointBean? = null
    var genMeterPoint: PointBean? = null
    var outputActivePowerPoint: PointBean? = null
    var flowType: FlowType = FlowType.NULL

    /**
     * 按现有测点与电表/发电机状态重新判定能流类型
     */
    fun checkFlowType() {
        val hasPv = pvPowerPoint != null
        val hasBattery = batteryPowerPoint?.let { !ProtocolUtil.isNoShowControlPoint(it.address) } ?: false
        val genOn = state(genFunPoint) == 1
        // The first matching branch wins, so order matters. With no PV point, a shown battery
        // point and meter state 0, the result is TYPE_NO_PV_METER_HAS_BATTERY_GRID_LOAD even if a
        // load point exists. Without both PV and battery, the result is NULL whatever the
        // generator state.
        flowType = when {
            !hasPv && hasBattery && state(meterStatePoint) == 0 -> FlowType.TYPE_NO_PV_METER_HAS_BATTERY_GRID_LOAD
            !hasPv && hasBattery && loadPowerPoint != null -> FlowType.TYPE_NO_PV_HAS_BATTERY_GRID_LOAD
            !hasPv && hasBattery -> FlowType.TYPE_NO_PV_LOAD_HAS_BATTERY_GRID
            hasPv && hasBattery && genOn -> FlowType.TYPE_HAS_PV_LOAD_GRID_BATTERY_ALTERNATOR
            hasPv && genOn && state(genMeterPoint) == 1 -> FlowType.TYPE_HAS_PV_LOAD_GRID_FUN_METER
            hasPv && genOn -> FlowType.TYPE_NO_FUN_METER_HAS_PV_LOAD_GRID
            hasPv && hasBattery -> FlowType.TYPE_HAS_PV_LOAD_GRID_BATTERY
            hasPv && loadPowerPoint != null -> FlowType.TYPE_NO_BATTERY_HAS_PV_LOAD_GRID
            hasPv -> FlowType.TYPE_ONLY_HAS_PV_GRID
            else -> FlowType.NULL
        }
    }

    /**
     * Reads originalValue only when it is a String; any other type reaches parseInt as null.
     */
    private fun state(point: PointBean?): Int? =
        point?.originalValue?.let { NumberUtil.parseInt(it as? String) }
}
