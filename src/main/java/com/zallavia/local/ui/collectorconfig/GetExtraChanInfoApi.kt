/*
 * Request for /app/getExtraChanInfo that carries a protocol id, a communication type and a device
 * type as fields.
 */
package com.zallavia.local.ui.collectorconfig

import com.zallavia.local.util.ILoggerHeaderRequestApi

class GetExtraChanInfoApi : ILoggerHeaderRequestApi() {
    
    var protocol_id :Int = 0

    var comm_type :Int = 0
    var dev_type :Int = 0
    override fun getApi(): String = "/app/getExtraChanInfo"
}
