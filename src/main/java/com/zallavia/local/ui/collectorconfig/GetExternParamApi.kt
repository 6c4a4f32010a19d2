/*
 * Request for /app/getExternParam that carries a device type and a protocol id as fields.
 */
package com.zallavia.local.ui.collectorconfig

import com.zallavia.local.util.ILoggerHeaderRequestApi

class GetExternParamApi : ILoggerHeaderRequestApi() {
    
    var dev_type: Int = 0
    var protocol_id: Int = 0

    override fun getApi(): String = "/app/getExternParam"
}
