/*
 * Parameterless request for the owner's home page information.
 */
package com.zallavia.main.ui.home.main

import com.hjq.http.config.IRequestApi

/** 获取业主首页信息 */
class GetHomeInfo : IRequestApi {
    override fun getApi(): String = "/app/Plant/getHomeInfo"
}
