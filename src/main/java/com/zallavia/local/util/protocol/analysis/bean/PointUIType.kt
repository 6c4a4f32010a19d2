package com.zallavia.local.util.protocol.analysis.bean

/**
 * 协议-界面映射：测点 property/userDefined1/userDefined2 及分组 key 的取值（与常量名相同），
 * 分块 module 编号（协议 BLOCK 的 module 属性），界面展示样式 showType
 */
object PointUIType {
    const val BATTERY_GROUP_COUNT = "BATTERY_GROUP_COUNT"
    const val CHARGE = "CHARGE"
    const val CHARGE_COUNT = "CHARGE_COUNT"
    const val CHARGE_TIME_KEY = "CHARGE_TIME_KEY"
    const val CHARGE_TIME_KEY_WEEKDAY = "CHARGE_TIME_KEY_WEEKDAY"
    const val CHARGE_TIME_KEY_WEEKEND = "CHARGE_TIME_KEY_WEEKEND"
    const val CURVE_TIME_KEY = "CURVE_TIME_KEY"
    const val DISCHARGE = "DISCHARGE"
    const val DIS_CHARGE_COUNT = "DIS_CHARGE_COUNT"
    const val ELECTRICITY_TYPE = "ELECTRICITY_TYPE"
    const val EXTERNAL_TIME = "EXTERNAL_TIME"
    const val EXTERNAL_TIME_COUNT = "EXTERNAL_TIME_COUNT"
    const val EXTERNAL_TIME_KEY = "EXTERNAL_TIME_KEY"
    const val EXTERNAL_TIME_KEY_WEEKDAY = "EXTERNAL_TIME_KEY_WEEKDAY"
    const val EXTERNAL_TIME_KEY_WEEKEND = "EXTERNAL_TIME_KEY_WEEKEND"
    const val INNER_FUNC = "INNER_FUNC"
    const val PEAK = "PEAK"
    const val PEAK_COUNT = "PEAK_COUNT"
    const val PEAK_SHAVE_TIME_KEY = "PEAK_SHAVE_TIME_KEY"
    const val PEAK_SHAVE_TIME_KEY_WEEKDAY = "PEAK_SHAVE_TIME_KEY_WEEKDAY"
    const val PEAK_SHAVE_TIME_KEY_WEEKEND = "PEAK_SHAVE_TIME_KEY_WEEKEND"
    const val SHAVE = "SHAVE"
    const val SHAVE_COUNT = "SHAVE_COUNT"
    const val TEMPORARY_QUEUE_MONITOR = "TEMPORARY_QUEUE_MONITOR"
    const val USERLOGER_SYSTEM_TIME = "USERLOGER_SYSTEM_TIME"
    const val YC_BASE = "YC_BASE"
    const val YC_DEVICE_MODEL = "YC_DEVICE_MODEL"
    const val YC_DEVICE_SN = "YC_DEVICE_SN"
    const val YC_HEX = "YC_HEX"
    const val YC_HIDE = "YC_HIDE"
    const val YC_KEY = "YC_KEY"
    const val YC_RUN = "YC_RUN"
    const val YC_SELF_CHECK_STATE = "YC_SELF_CHECK_STATE"
    const val YK_BYTE_SWITCH = "YK_BYTE_SWITCH"
    const val YK_IP_VALUE = "YK_IP_VALUE"
    const val YK_NO_VALUE = "YK_NO_VALUE"
    const val YK_PRIVILEGE_PASSWORD = "YK_PRIVILEGE_PASSWORD"
    const val YK_SETTING = "YK_SETTING"
    const val YK_SWITCH_KEY = "YK_SWITCH_KEY"
    const val YK_WRITE_ONLY = "YK_WRITE_ONLY"
    const val YX_ALARM = "YX_ALARM"
    const val YX_ALARM_INSIDE = "YX_ALARM_INSIDE"
    const val YX_ALARM_NORMAL = "YX_ALARM_NORMAL"
    const val YX_STATUS_UNNORMAL = "YX_STATUS_UNNORMAL"

    const val MODULE_YC = 1
    const val MODULE_YX = 2
    const val MODULE_YK = 3
    const val MODULE_ALARM = 4
    const val MODULE_ALARM_MANUFACTURER_ROLE = 5
    const val MODULE_GRID = 6
    const val MODULE_GRID_MANUFACTURER_ROLE = 7
    const val MODULE_USERLOGER = 8
    const val MODULE_USERLOGER_MANUFACTURER_ROLE = 9
    const val MODULE_POWERTYPER = 10
    const val MODULE_POWERTYPER_MANUFACTURER_ROLE = 11
    const val MODULE_HISTORY_CONFIRG = 12
    const val MODULE_HISTORY_CONFIRG_MANUFACTURER_ROLE = 13
    const val MODULE_HISTORY_DATA = 14
    const val MODULE_HISTORY_DATA_MANUFACTURER_ROLE = 15
    const val MODULE_ELECTRIC_INFO_MONTH_SET = 16
    const val MODULE_ELECTRIC_INFO_MONTH_QUERY = 17
    const val MODULE_ELECTRIC_INFO_YEAR_SET = 18
    const val MODULE_ELECTRIC_INFO_YEAR_QUERY = 19
    const val MODULE_ELECTRIC_INFO_TOTAL_SET = 20
    const val MODULE_ELECTRIC_INFO_TOTAL_QUERY = 21
    const val MODULE_FAULT_RECORD_TOTAL_NUMBER = 22
    const val MODULE_FAULT_RECORD_LIST_SET = 23
    const val MODULE_FAULT_RECORD_LIST_QUERY = 24
    const val MODULE_FAULT_RECORD_TIME_SET = 25
    const val MODULE_FAULT_RECORD_TIME_QUERY = 26
    const val MODULE_FAULT_RECORD_WAVE_NUMBER = 27
    const val MODULE_FAULT_RECORD_PERCENTAGE = 28
    const val MODULE_FAULT_RECORD_WAVE_DATA_QUERY = 29
    const val MODULE_SELF_INSPECTION_QUERY = 30
    const val MODULE_SELF_DISCHARGE_CURVE = 31
    const val MODULE_DCDC_SET_DEVICE_COUNT = 32
    // one query block a battery, numbered on from _1 (35, 36, ...), so they follow the set and reset blocks
    const val MODULE_DCDC_QUERY_DEVICESN_1 = 35
    const val MODULE_DCDC_SET_DEVICESN = 33
    const val MODULE_DCDC_RESET_DEVICESN = 34

    const val UI_TYPE_NORMAL = 0
    const val UI_TYPE_LIST = 1
    const val UI_TYPE_SWITCH = 2
    const val UI_TYPE_EDIT = 3
    const val UI_TYPE_NO_VALUE = 4
    const val UI_TYPE_NO_VALUE_WRITE = 5
    const val UI_TYPE_IP = 6
    const val UI_TYPE_DATE_TIME = 7
    const val UI_TYPE_BYTE_MORE = 8
    const val UI_TYPE_BLOCK = 9

    fun getYC_DEVICE_MODEL() = YC_DEVICE_MODEL

    fun getYX_ALARM_INSIDE() = YX_ALARM_INSIDE

    /** 时段分组对应的时段数量测点，例如 CHARGE_TIME_KEY -> CHARGE_TIME_KEY_COUNT */
    fun getTimeCount(key: String) = "${key}_COUNT"
}
