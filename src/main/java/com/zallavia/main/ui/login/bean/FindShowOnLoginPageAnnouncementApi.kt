/*
 * Request for the login-page announcement; it carries no parameters and uses the default host.
 */
package com.zallavia.main.ui.login.bean

import com.hjq.http.config.IRequestApi

class FindShowOnLoginPageAnnouncementApi : IRequestApi {
    override fun getApi(): String {
        return "/server-system/findShowOnLoginPageAnnouncement"
    }
}
