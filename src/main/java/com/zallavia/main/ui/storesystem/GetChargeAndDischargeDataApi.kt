package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * Charge and discharge energy bars of one period.
 */
class GetChargeAndDischargeDataApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getChargeAndDischargeData"
    }

    // 统计周期类型
    var type: Int? = null
}
