/*
 * Holds the save request body. add is private and transient and only chooses the endpoint: true
 * uses /app/addDevConfig and false uses /app/modifyDevConfig.
 */
package com.zallavia.local.ui.collectorconfig

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 保存设备配置：新增设备与修改已有设备（带 dev_id）走不同接口
 */
class SaveDevConfigApi(@Transient private val add: Boolean) : ILoggerHeaderRequestApi() {
    var dev_index = 0
    var dev_type = 0
    /**
     * Stays null unless saveDeviceConfig is given a SaveDeviceConfigBean.
     */
    var dev_id: Long? = null
    var config: AddDeviceConfigBean.ConfigBean? = null

    override fun getApi(): String = if (add) "/app/addDevConfig" else "/app/modifyDevConfig"
}
