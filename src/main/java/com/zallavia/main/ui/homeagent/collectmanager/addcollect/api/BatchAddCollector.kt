/*
 * Request body that EasyHttp posts to the batch collector-add endpoint, carrying snList and
 * stationId.
 */
package com.zallavia.main.ui.homeagent.collectmanager.addcollect.api

import com.hjq.http.config.IRequestApi

/**
 * 批量添加采集器
 *
 * */
class BatchAddCollector : IRequestApi {

    // 采集器sn
    var snList: String? = null

    // 电站id
    var stationId: String? = null

    override fun getApi(): String {
        return "/app/device/batchAddCollector"
    }

}
