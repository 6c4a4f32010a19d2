/*
 * Request asking whether login is under maintenance, sent to its own host rather than the global
 * default.
 */
package com.zallavia.main.ui.login.bean

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestHost
import com.zallavia.main.common.CommonConfig

class GetUnderMaintenanceApi : IRequestApi, IRequestHost {
    override fun getApi(): String {
        return "/login/isUnderMaintenance"
    }

    override fun getHost(): String {
        return CommonConfig.getTestHost()
    }
}
