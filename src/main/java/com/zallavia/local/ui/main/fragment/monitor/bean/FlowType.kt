/*
 * Enumerates the monitor's flow layouts, each named by which energy parts are present or absent,
 * with NULL as a separate first constant.
 */
package com.zallavia.local.ui.main.fragment.monitor.bean

enum class FlowType {
    NULL,

    TYPE_NO_PV_HAS_BATTERY_GRID_LOAD,

    TYPE_NO_PV_LOAD_HAS_BATTERY_GRID,

    TYPE_NO_BATTERY_HAS_PV_LOAD_GRID,

    TYPE_HAS_PV_LOAD_GRID_BATTERY,

    TYPE_ONLY_HAS_PV_GRID,

    TYPE_HAS_PV_LOAD_GRID_BATTERY_ALTERNATOR,

    TYPE_HAS_PV_LOAD_GRID_FUN_METER,

    TYPE_NO_FUN_METER_HAS_PV_LOAD_GRID,

    TYPE_NO_PV_METER_HAS_BATTERY_GRID_LOAD,

}
