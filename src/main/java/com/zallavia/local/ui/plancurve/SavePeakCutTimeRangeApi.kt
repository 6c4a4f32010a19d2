/*
 * Request for /app/savePeakCutTimeRange. date_type and is_add default to 0 and false and the entry
 * fields to null; savePlanCurveTimeRange fills them all.
 */
package com.zallavia.local.ui.plancurve

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 新增或修改一个时段
 */
class SavePeakCutTimeRangeApi : ILoggerHeaderRequestApi() {
    var date_type = 0
    var is_add = false
    var timeId: Int? = null
    var timeName: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var activePower: Double? = null
    var reactivePower: Double? = null

    override fun getApi(): String = "/app/savePeakCutTimeRange"
}
