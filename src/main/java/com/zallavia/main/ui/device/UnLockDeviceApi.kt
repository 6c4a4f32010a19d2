/*
 * Request that unlocks device control for deviceIds; counterpart of LockDeviceApi under the same
 * /logManage prefix.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//解锁设备
class UnLockDeviceApi : IRequestApi{

    public var deviceIds: String ?= null

    override fun getApi(): String {
        return "/logManage/unlockDeviceControlling"
    }

}
