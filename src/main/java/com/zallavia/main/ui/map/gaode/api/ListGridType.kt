/*
 * Request descriptor for grid types; it carries no parameters, only the path.
 */
package com.zallavia.main.ui.map.gaode.api

import com.hjq.http.config.IRequestApi

class ListGridType :IRequestApi {
    override fun getApi(): String {
        return "/app/station/listGridType"
    }
}
