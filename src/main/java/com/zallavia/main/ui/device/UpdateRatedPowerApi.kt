/*
 * Request setting one device's rated capacity; ratedPower is held as a String, not a number.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//设置设备容量
class UpdateRatedPowerApi : IRequestApi{

    //设备主键
    public var deviceId: Long? = null

    //设置容量
    public var ratedPower: String? = null

    override fun getApi(): String {
        return "/app/device/modifyRatedPower"
    }

}
