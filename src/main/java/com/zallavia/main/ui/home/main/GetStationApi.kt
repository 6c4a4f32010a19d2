/*
 * Request object for one page of stations; callers set the page and any filters before sending it.
 */
package com.zallavia.main.ui.home.main

import com.hjq.http.config.IRequestApi

/** 分页获取电站列表（关键字、状态、容量、类型筛选） */
class GetStationApi : IRequestApi {
    /**
     * The defaults ask for page 1 with 10 stations.
     */
    var pageNumber: Int = 1
    var pageSize: Long = 10

    /** 电站名称关键字 */
    var keyWord: String? = null

    /** 电站状态 */
    var plantStatus: String? = null

    /** 装机容量范围 */
    var plantCapacity: String? = null

    /** 电站类型 */
    var plantType: String? = null

    override fun getApi(): String = "/app/Plant/listPlant"
}
