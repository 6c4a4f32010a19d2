/*
 * Request that deletes collectors, named by the ids field, through the endpoint path.
 */
package com.zallavia.main.ui.homeagent.collectmanager.api

import com.hjq.http.config.IRequestApi

class DeleteCollector: IRequestApi {

    override fun getApi(): String {
        return "/app/collector/deleteCollector"
    }

    var ids: String? = null
}
