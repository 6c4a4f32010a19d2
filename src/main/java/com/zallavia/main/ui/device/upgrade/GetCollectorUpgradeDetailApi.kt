/*
 * Request for one collector upgrade detail, keyed by an Int detailId that defaults to 0.
 */
package com.zallavia.main.ui.device.upgrade

import com.hjq.http.config.IRequestApi

class GetCollectorUpgradeDetailApi : IRequestApi {

    override fun getApi(): String {
        return "/device/common/upgrade/app/getCollectorUpgradeDetail"
    }

    var detailId: Int = 0
}
