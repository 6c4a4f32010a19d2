/*
 * Request class whose getApi returns its endpoint path; everything else it inherits.
 */
package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * The system settings tables.
 */
class GetSystemControlListApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/getSystemControlList"
    }
}
