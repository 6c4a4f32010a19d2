/*
 * Request that locks device control for the devices in deviceIds, which starts null.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//锁定设备
class LockDeviceApi : IRequestApi{

    public var deviceIds: String ?= null

    override fun getApi(): String {
        return "/logManage/lockDeviceControlling"
    }
}
