/*
 * Request descriptor for station types; it sends no parameters, only the path.
 */
package com.zallavia.main.ui.map.gaode.api

import com.hjq.http.config.IRequestApi

class ListStationType : IRequestApi{
    override fun getApi(): String {
        return  "/app/station/listStationType"
    }
}
