/*
 * Confirms a collector upgrade. Here detailId is a String, not an Int as in the detail requests.
 */
package com.zallavia.main.ui.device.upgrade

import com.hjq.http.config.IRequestApi

class UserConfirmsUpgradeCollectorApi : IRequestApi {

    override fun getApi(): String {
        return "/device/common/upgrade/app/userConfirmsUpgradeCollector"
    }

    var detailId: String? = null
}
