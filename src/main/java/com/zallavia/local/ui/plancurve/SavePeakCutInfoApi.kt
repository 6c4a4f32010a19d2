/*
 * Request for /app/savePeakCutInfo that carries enable and the nullable weekday and weekend lists.
 */
package com.zallavia.local.ui.plancurve

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 保存计划曲线开关与星期
 */
class SavePeakCutInfoApi : ILoggerHeaderRequestApi() {
    var enable = 0
    var weekday: ArrayList<Int>? = null
    var weekend: ArrayList<Int>? = null

    override fun getApi(): String = "/app/savePeakCutInfo"
}
