/*
 * Request for the current release version, with platform as its only parameter.
 */
package com.zallavia.main.ui.login.bean

import com.hjq.http.config.IRequestApi

class CheckUpdateApi : IRequestApi {
    var platform = "2"

    override fun getApi(): String {
        return "/app-version/findCurrentReleaseVersion"
    }
}
