/*
 * Request for /app/deletePeakCut that carries the timeId of the entry to remove.
 */
package com.zallavia.local.ui.plancurve

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 删除一个时段
 */
class DeletePeakCutApi : ILoggerHeaderRequestApi() {
    var timeId = 0

    override fun getApi(): String = "/app/deletePeakCut"
}
