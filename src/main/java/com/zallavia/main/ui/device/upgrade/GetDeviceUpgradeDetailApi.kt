/*
 * Request for one device upgrade detail, keyed by an Int detailId that defaults to 0.
 */
package com.zallavia.main.ui.device.upgrade

import com.hjq.http.config.IRequestApi

class GetDeviceUpgradeDetailApi : IRequestApi {

    override fun getApi(): String {
        return "/device/common/upgrade/app/getDeviceUpgradeDetail"
    }

    var detailId: Int = 0
}
