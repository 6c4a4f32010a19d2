package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * The quick charge/discharge settings offered on the home page.
 */
class GetShortSettingListApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getShortSettingList"
    }
}
