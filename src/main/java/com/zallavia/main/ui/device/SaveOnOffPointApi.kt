/*
 * Request saving an on/off command for one device: value 1 turns it on, 2 turns it off.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//逆变器模式
class SaveOnOffPointApi : IRequestApi{

    //设备主键
    public var deviceId: Long? = null

    //模式: 1开机;2关机
    public var value: Int? = null

    override fun getApi(): String {
        return "/app/device/saveOnOffPoint"
    }
}
