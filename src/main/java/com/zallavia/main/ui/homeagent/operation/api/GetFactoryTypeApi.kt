/*
 * A request with no parameters, whose getApi path fetches the list of collector brands.
 */
package com.zallavia.main.ui.homeagent.operation.api

import com.hjq.http.config.IRequestApi

/**
 * 获取采集器品牌列表
 */
class GetFactoryTypeApi: IRequestApi {
    override fun getApi(): String {
        return "/server-system/collector/getFactoryType"
    }
}
