/*
 * Holds a paged list response: paging fields plus a result list of ResultBean records. Every
 * server field is nullable and starts null, while showMore and isChecked default to false and
 * carry per-row UI state.
 */
package com.zallavia.main.ui.device.upgrade

class RemoteDeviceUpgradeBean {
    var orderBy: String? = null
    var pageNumber: Int? = null
    var pageSize: Int? = null
    var sort: String? = null
    var total: Int? = null
    var result: List<ResultBean>? = null

    class ResultBean {
        var content: String? = null
        var statusColor: Int? = null
        var logId: Int? = null
        var detailId: Int? = null
        var newVersion: String? = null
        var startTime: String? = null
        var process: Int? = null
        var upgradeStatus: Int? = null
        var statueName: String? = null
        var upgradeFailedReason: String? = null
        var deviceSn: String? = null
        var upgradeStatusDesc: String? = null
        var collectorSn: String? = null
        /**
         * These two flags are local UI state, with showMore for expanded text and isChecked for
         * selection, and they start false on every new instance.
         */
        var showMore:Boolean = false
        var isChecked:Boolean = false
    }
}
