/*
 * Holds the power-control settings: a list of selectable devices, meterID and sysmeterID, shared
 * step, timing and target values, and the sign value meter_power_symbol. Two parallel field groups
 * follow, reverse_flow and over_demand. Each group has an open flag, a piror flag, active and
 * reactive max power and range, and a judgment value. All fields are nullable and start null.
 */
package com.zallavia.local.ui.powercontrol.bean

/**
 * 功率控制（防逆流/防超需）配置：开关与优先级为 0/1，meter_power_symbol 为 1 或 -1，其余数值以文本保存
 */
class ControlInfo {
    var list: List<ControlInfoType>? = null
    var meterID: String? = null
    var sysmeterID: String? = null
    var control_step: String? = null
    var over_time: String? = null
    var timeout_wait_time: String? = null
    var dst_val: String? = null
    var meter_power_symbol: Int? = null
    var reverse_flow_open: Int? = null
    var reverse_flow_piror: Int? = null
    var reverse_flow_max_power_active: String? = null
    var reverse_flow_range_active: String? = null
    var reverse_flow_max_power_reactive: String? = null
    var reverse_flow_range_reactive: String? = null
    var reverse_flow_judgment: String? = null
    var over_demand_open: Int? = null
    var over_demand_piror: Int? = null
    var over_demand_max_power_active: String? = null
    var over_demand_range_active: String? = null
    var over_demand_max_power_reactive: String? = null
    var over_demand_range_reactive: String? = null
    var over_demand_judgment: String? = null
}
