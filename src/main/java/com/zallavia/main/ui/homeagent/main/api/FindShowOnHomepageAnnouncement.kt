/*
 * Takes no parameters. Unlike the other homepage requests, its path has no /app/agent prefix.
 */
package com.zallavia.main.ui.homeagent.main.api

import com.hjq.http.config.IRequestApi

//首页公告
class FindShowOnHomepageAnnouncement : IRequestApi {
    override fun getApi(): String {
        return "/findShowOnHomepageAnnouncement"
    }
}
