/*
 * Request for /app/getPeakCutList; date_type selects the list, which is answered as a
 * PeakCutListBean.
 */
package com.zallavia.local.ui.plancurve

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 读取某一日类型（0 工作日，1 休息日）的时段
 */
class GetPeakCutListApi : ILoggerHeaderRequestApi() {
    var date_type = 0

    override fun getApi(): String = "/app/getPeakCutList"
}
