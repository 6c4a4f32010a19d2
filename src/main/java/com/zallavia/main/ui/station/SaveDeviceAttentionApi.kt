/*
 * Request that follows or unfollows a device, with the choice made by the delete flag.
 */
package com.zallavia.main.ui.station

import com.hjq.http.config.IRequestApi

class SaveDeviceAttentionApi : IRequestApi {
    override fun getApi(): String = "/agentapp/device/saveDeviceAttention"

    var deviceId: Long? = null

    //0关注 1取消
    var delete: Int? = null
}
