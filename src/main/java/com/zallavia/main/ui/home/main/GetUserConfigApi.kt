/*
 * Parameterless request for the account's configuration.
 */
package com.zallavia.main.ui.home.main

import com.hjq.http.config.IRequestApi

/** 获取用户配置 */
class GetUserConfigApi : IRequestApi {
    override fun getApi(): String = "/app/user/getUserConfig"
}
