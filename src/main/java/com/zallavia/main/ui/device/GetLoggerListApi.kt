/*
 * Paged request listing a plant's collectors, searched by serial number and filtered by status and
 * type.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//采集器列表
class GetLoggerListApi : IRequestApi {

    public var plantId : Long = 0

    /**
     * Page number; like pageSize, it defaults to zero until set.
     */
    public var pageNumber : Int = 0

    public var pageSize : Int = 0

    //搜索序列号信息
    public var sn : String = ""

    //状态筛选，可以传多个，通过逗号分隔，0-正常，1-离线，2-故障，空-全部
    public var collectorStatus : String = ""

    //筛选采集器类型，可以传多个，通过逗号分隔，1-wifi，3-3G，4-以太网
    public var collectorType : String = ""


    override fun getApi(): String {
        return "/app/device/getAllCollector"
    }
}
