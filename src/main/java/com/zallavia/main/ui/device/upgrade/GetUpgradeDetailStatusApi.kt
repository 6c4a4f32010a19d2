/*
 * Request to the upgrade detail status path, which sends no fields of its own.
 */
package com.zallavia.main.ui.device.upgrade

import com.hjq.http.config.IRequestApi

class GetUpgradeDetailStatusApi : IRequestApi {

    override fun getApi(): String {
        return "/device/common/upgrade/app/getUpgradeDetailStatus"
    }

}
