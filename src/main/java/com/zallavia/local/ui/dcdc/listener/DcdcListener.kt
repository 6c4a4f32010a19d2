/*
 * Callbacks through which DCDCUtil reports battery-count writes, serial reads and serial saves; a
 * failure can carry error text.
 */
package com.zallavia.local.ui.dcdc.listener

import com.zallavia.local.ui.dcdc.bean.DCDCAddressBean

interface DcdcListener {
    fun setBatteryNumber(success: Boolean, errorTip: String? = null)

    fun getBatteryInfo(info: MutableList<DCDCAddressBean>)

    fun saveBatteryInfo(result: Boolean, errorTip: String? = null)

}
