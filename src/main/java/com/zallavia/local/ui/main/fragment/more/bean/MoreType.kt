/*
 * Names each More menu entry, and MoreVm tags every MoreBean it builds with one of these.
 */
package com.zallavia.local.ui.main.fragment.more.bean

enum class MoreType{
    SELF_INSPECTION,
    DEVICE_UPGRADE,
    FAULT_FILTERING,
    DEVIDE_DCDC,
    PLANNING_CURVE,
    POWER_CONTROL,
    DEVICE_GROUP_CONTROL,
    CHARGE_DISCHARGE_RECORD,
    USER_MANAGEMENT,
    CHANGE_PASSWORD,
    FACTORY_RESET,
}
