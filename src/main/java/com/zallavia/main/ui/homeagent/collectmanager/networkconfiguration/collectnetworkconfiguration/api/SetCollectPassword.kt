/*
 * Builds the URL of this request from HttpApiConfig's localRoot host, read on each call, and the
 * fixed path /staset.cgi.
 */
package com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestHost
import com.zallavia.main.common.HttpApiConfig

//发送wifi账号密码给采集器(手机连着采集器热点)
class SetCollectPassword : IRequestApi, IRequestHost {
    override fun getHost(): String {
        return HttpApiConfig.getInstance().localRoot
    }

    override fun getApi(): String {
        return "/staset.cgi"
    }
}
