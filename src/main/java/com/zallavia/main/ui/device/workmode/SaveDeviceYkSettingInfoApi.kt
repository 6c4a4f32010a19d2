/*
 * Writes a YK setting: setValue goes to the point named by property on deviceId, together with a
 * remark.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class SaveDeviceYkSettingInfoApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/saveDeviceYkSettingInfo"
    }
    var deviceId: String? = null
    var property: String? = null
    var setValue: String? = null
    var remark: String? = null
}
