/*
 * Supplies the endpoint path the request library calls for the unbound collector list.
 */
package com.zallavia.main.ui.homeagent.collectmanager.addcollect.api

import com.hjq.http.config.IRequestApi

/**
 * 未绑定的采集器列表
 * */
class GetNoBindCollector : IRequestApi {

    override fun getApi(): String {
        return "/app/collector/listNoBindCollector"
    }

}
