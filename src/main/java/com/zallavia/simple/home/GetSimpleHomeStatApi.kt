/*
 * Request definition whose endpoint path EasyHttp reads from getApi.
 */
package com.zallavia.simple.home

import com.hjq.http.config.IRequestApi

/** 关怀模式首页：今日、本月、累计发电量与收益 */
class GetSimpleHomeStatApi : IRequestApi {
    override fun getApi(): String = "/app/Plant/getSimpleHomeStat"
}
