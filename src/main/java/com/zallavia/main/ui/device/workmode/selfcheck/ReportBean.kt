package com.zallavia.main.ui.device.workmode.selfcheck

/**
 * A device's self-check report: header facts and one group of checked points per test.
 */
class ReportBean {
    var sn: String? = null
    var stationName: String? = null
    var deviceTypeName: String? = null
    var deviceModel: String? = null
    var time: String? = null
    var data: ArrayList<ReportDetail>? = null

    class ReportDetail {
        var groupName: String? = null
        var detail: ArrayList<ReportPoint>? = null
    }

    class ReportPoint {
        var pointName: String? = null
        var value: String? = null
        var unit: String? = null
    }
}
