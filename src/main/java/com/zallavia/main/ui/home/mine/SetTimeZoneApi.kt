/*
 * Time zone update request whose single timeZone field goes to the path getApi returns.
 */
package com.zallavia.main.ui.home.mine

import com.hjq.http.config.IRequestApi

class SetTimeZoneApi : IRequestApi {
    override fun getApi(): String {
        return "/app/customer/updateTimeZone"
    }
    var timeZone: String = ""

}
