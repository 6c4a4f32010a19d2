/*
 * Default settings for local API classes: the host comes from HttpApiConfig's localRoot and bodies
 * are sent as JSON.
 */
package com.zallavia.local.util

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestHost
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType
import com.zallavia.main.common.HttpApiConfig

interface ILoggerRequestApi : IRequestApi, IRequestHost, IRequestType {

    override fun getHost(): String = HttpApiConfig.getInstance().localRoot
    override fun getBodyType(): BodyType = BodyType.JSON
}
