package com.zallavia.local.ui.selfdischargecurve.bean

/**
 * 一个电池组：组号与显示名
 */
class BatteryGroupCountBean(val index: Int, val batteryName: String?)
