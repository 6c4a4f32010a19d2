/*
 * Builds a fresh FlowChartBean on every call by looking up each chart point by its property name
 * in the current protocol. It then derives the flow type from the points it found.
 */
package com.zallavia.local.ui.main.fragment.monitor.util

import com.zallavia.local.ui.main.fragment.monitor.bean.FlowChartBean
import com.zallavia.local.util.protocol.ProtocolUtil

/**
 * 从当前协议中按测点 property 取出能流图测点
 */
object FlowChartFactory {

    fun getFlowChart(): FlowChartBean = FlowChartBean().apply {
        pvPowerPoint = ProtocolUtil.getProtocolPointsFromProperty("YC_FLOW_PV_POWER")
        gridPowerPoint = ProtocolUtil.getProtocolPointsFromProperty("YC_FLOW_GRID_POWER")
        batteryPowerPoint = ProtocolUtil.getProtocolPointsFromProperty("YC_FLOW_BATTERY_POWER")
        loadPowerPoint = ProtocolUtil.getProtocolPointsFromProperty("YC_FLOW_LOAD_POWER")
        socPoint = ProtocolUtil.getProtocolPointsFromProperty("YC_FLOW_SOC")
        meterStatePoint = ProtocolUtil.getProtocolPointsFromProperty("YC_FLOW_METER_STATE")
        genFunPoint = ProtocolUtil.getProtocolPointsFromProperty("YC_FLOW_GEN_FUNCTION")
        genPowerPoint = ProtocolUtil.getProtocolPointsFromProperty("YC_FLOW_GEN_POWER")
        genMeterPoint = ProtocolUtil.getProtocolPointsFromProperty("YC_FLOW_GEN_METER")
        outputActivePowerPoint = ProtocolUtil.getProtocolPointsFromProperty("YC_FLOW_OUTPUT_ACTIVE_POWER")
        // Must run last, because checkFlowType reads the points assigned above; called earlier, it
        // would see them null.
        checkFlowType()
    }
}
