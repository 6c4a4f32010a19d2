/*
 * Returns the menu-list path through getApi, with theme defaulting to "/theme1".
 */
package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

class GetBaseMenuListApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getBaseMenuList"
    }

    var theme : String? = "/theme1"
}
