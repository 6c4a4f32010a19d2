/*
 * Batch-path twin of SaveDeviceYkSettingInfoApi, with the same deviceId, property, setValue and
 * remark fields sent to another path.
 */
package com.zallavia.main.ui.device.workmode

import com.hjq.http.config.IRequestApi

class SaveDeviceYkBatchSettingInfoApi : IRequestApi {

    override fun getApi(): String {
        return "/app/device/saveDeviceYkBatchSettingInfo"
    }
    var deviceId: String? = null
    var property: String? = null
    var setValue: String? = null
    var remark: String? = null
}
