/*
 * Request definition for the checkDeviceControlling endpoint, carrying comma-free deviceIds text.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

class CheckDeviceControllingApi:

    IRequestApi {
    var deviceIds: String? = null

    override fun getApi(): String =
        "/logManage/checkDeviceControlling"
}
