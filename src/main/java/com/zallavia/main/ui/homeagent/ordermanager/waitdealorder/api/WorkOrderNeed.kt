/*
 * Request for pending work orders, filtered by type, level, time range and user, one page at a
 * time. Its fields are the request's parameters. Filters left unset stay null, and paging starts
 * at page 1 with 10 rows unless changed.
 */
package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.api

import com.hjq.http.config.IRequestApi

//待处理工单
class WorkOrderNeed : IRequestApi {
    private var type: String? = null
    private var level: String? = null
    private var startTime: String? = null
    private var endTime: String? = null
    private var userId: String? = null
    private var pageNumber = 1
    private var pageSize = 10

    fun setType(type: String) { this.type = type }
    fun setLevel(level: String?) { this.level = level }
    fun setStartTime(startTime: String) { this.startTime = startTime }
    fun setEndTime(endTime: String) { this.endTime = endTime }
    fun setUserId(userId: String?) { this.userId = userId }
    fun setPageNumber(pageNumber: Int) { this.pageNumber = pageNumber }
    fun setPageSize(pageSize: Int) { this.pageSize = pageSize }

    /**
     * Only the path; the host comes from the HTTP client's configuration.
     */
    override fun getApi(): String {
        return "/workorder/need"
    }
}
