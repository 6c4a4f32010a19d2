package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * The further system configuration commands and their points.
 */
class GetMoreSystemConfSetListApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getMoreSystemConfSetList"
    }
}
