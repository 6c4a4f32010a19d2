/*
 * Request saving an alias for one device, given by deviceId; both fields start null.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//保存设备别名
class UpdateDeviceNameApi  : IRequestApi{

    //设备主键
    public var deviceId: Long? = null

    //设备别名
    public var deviceName: String? = null

    override fun getApi(): String {
        return "/app/device/modifyDeviceName"
    }
}
