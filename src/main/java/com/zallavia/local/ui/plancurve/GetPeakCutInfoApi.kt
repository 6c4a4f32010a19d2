/*
 * Field-less request for /app/getPeakCutInfo, answered as a PeakCutInfoBean.
 */
package com.zallavia.local.ui.plancurve

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 读取计划曲线开关与星期
 */
class GetPeakCutInfoApi : ILoggerHeaderRequestApi() {

    override fun getApi(): String = "/app/getPeakCutInfo"
}
