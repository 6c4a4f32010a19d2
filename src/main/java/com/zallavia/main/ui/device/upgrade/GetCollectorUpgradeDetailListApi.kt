/*
 * Paged request, page 1 and 20 per page by default, filtered by device SN, collector SN, status
 * and logId. It is open so another path can reuse these fields.
 */
package com.zallavia.main.ui.device.upgrade

import com.hjq.http.config.IRequestApi

open class GetCollectorUpgradeDetailListApi : IRequestApi {

    override fun getApi(): String {
        return "/device/common/upgrade/app/getCollectorUpgradeDetailList"
    }

    var deviceSn: String? = null
    var collectorSn: String? = null
    var status: String? = null
    var logId: Int? = null
    var pageNumber: Int = 1
    var pageSize: Int = 20
}
