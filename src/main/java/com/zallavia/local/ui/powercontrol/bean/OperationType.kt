package com.zallavia.local.ui.powercontrol.bean

/**
 * Names the field being edited. checkInput uses it to choose a precision rule; meter ID and the
 * judgment conditions have none.
 */
enum class OperationType {
    //分表ID
    TYPE_METER_ID,
    //控制步长
    TYPE_CONTROL_STEP,
    //超时间
    TYPE_OVER_TIME,
    //超时等待时间
    TYPE_TIMEOUT_WAIT_TIME,
    //死区值
    TYPE_DST_VAL,
    //逆流判定条件
    TYPE_RETURN_ERROR_JUDGMENT_CONDITION,
    //逆流有功最大功率
    TYPE_REVERSE_FLOW_MAX_POWER_ACTIVE,
    //逆流有功量程
    TYPE_REVERSE_FLOW_RANGE_ACTIVE,
    //逆流无功最大功率
    TYPE_REVERSE_FLOW_MAX_POWER_REACTIVE,
    //逆流无功量程
    TYPE_REVERSE_FLOW_RANGE_REACTIVE,
    //过需判定条件
    TYPE_OVER_RETURN_ERROR_JUDGMENT_CONDITION,
    //过需有功最大功率
    TYPE_OVER_DEMAND_MAX_POWER_ACTIVE,
    //过需有功量程
    TYPE_OVER_DEMAND_RANGE_ACTIVE,
    //过需无功最大功率
    TYPE_OVER_DEMAND_MAX_POWER_REACTIVE,
    //过需无功量程
    TYPE_OVER_DEMAND_RANGE_REACTIVE,
}
