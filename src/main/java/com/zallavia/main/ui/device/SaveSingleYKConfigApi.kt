/*
 * Request saving one setting for a single device: property is the dictionary key, remark its name
 * and setValue the new value, all nullable.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//单个设备保存遥控指令
class SaveSingleYKConfigApi : IRequestApi{
    //设备主键
    public var deviceId: Long? = null

    //字点中的key值
    public var property: String? = null

    //字点名称
    public var remark: String? = null

    //修改的值
    public var setValue: String? = null

    override fun getApi(): String {
        return "/app/device/saveSingleYKConfig"
    }
}
