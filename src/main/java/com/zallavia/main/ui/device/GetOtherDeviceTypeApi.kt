/*
 * Request for the other-device types of one plant, identified by plantId, which defaults to zero.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//获取所有设备类型
class GetOtherDeviceTypeApi : IRequestApi{

    //电站ID
    public var plantId: Long = 0


    override fun getApi(): String {
        return "/app/device/listStationOtherDeviceType"
    }
}
