/*
 * Request for the template download path returned by getApi, carrying appProtocolTemplateId.
 */
package com.zallavia.local.util.protocol

import com.hjq.http.config.IRequestApi

class ProtocolDownloadFileApi: IRequestApi {

    var appProtocolTemplateId: String? = null

    override fun getApi(): String {
        return "/app/template/downAPPTemplate"
    }
}
