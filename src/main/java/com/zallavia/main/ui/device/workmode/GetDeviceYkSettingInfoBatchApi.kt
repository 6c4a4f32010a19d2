/*
 * Carries the same deviceId and property as GetDeviceYkSettingInfoApi, sent to the batch
 * setting-info path.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class GetDeviceYkSettingInfoBatchApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/getDeviceYkSettingInfoBatch"
    }
    var deviceId: String? = null
    var property: String? = null
}
