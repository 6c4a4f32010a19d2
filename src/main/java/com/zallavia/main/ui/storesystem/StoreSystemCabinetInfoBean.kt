/*
 * Plain data holder; SOC and power arrive as text, status and counts as nullable Ints.
 */
package com.zallavia.main.ui.storesystem

/**
 * 储能柜首页的机柜信息：电量、总功率（正为放电，负为充电）、运行状态、机柜台数、是否有主控柜
 */
class StoreSystemCabinetInfoBean {
    var sys_soc: String? = null
    var sys_active_power: String? = null
    var sys_run_status: Int? = null
    var cabinet_num: Int? = null
    var main_control_cabinet_is_exist: Int? = null
}
