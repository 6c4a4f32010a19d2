package com.zallavia.local.ui.dcdc.listener

/**
 * 电池串号读取链结束
 */
interface BatteryListener {
    fun getComplete()
}
