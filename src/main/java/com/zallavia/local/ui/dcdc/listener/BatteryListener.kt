/*
 * Defines the callbacks of the battery serial read chain. getBatteryInfo fires once per battery
 * read, and getComplete fires when the chain ends.
 */
package com.zallavia.local.ui.dcdc.listener

import com.zallavia.local.ui.dcdc.bean.DCDCAddressBean

/**
 * 电池串号读取链：每读到一个电池报 getBatteryInfo，链结束报 getComplete
 */
interface BatteryListener {
    fun getBatteryInfo(info: DCDCAddressBean)

    fun getComplete()
}
