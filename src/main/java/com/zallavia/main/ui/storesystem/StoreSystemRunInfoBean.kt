/*
 * Run info of several cabinets: system-wide groups plus, per cabinet, its name and its own
 * StoreSystemRunInfoSingleBean groups.
 */
package com.zallavia.main.ui.storesystem

/**
 * 多机柜的运行信息：系统全局各组，以及每台机柜（名称与其各组）
 */
class StoreSystemRunInfoBean {
    var generalInfo: ArrayList<StoreSystemRunInfoSingleBean>? = null
    var deviceInfo: ArrayList<StoreSystemRunInfoDevice>? = null

    class StoreSystemRunInfoDevice {
        var cabinetName: String? = null
        var cabinetInfo: ArrayList<StoreSystemRunInfoSingleBean>? = null
    }
}
