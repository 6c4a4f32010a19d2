package com.zallavia.main.ui.homeagent.operation.bean

/** Envelope of the operation service: its code is text, "0" meaning success. */
class CommonOperationResponse<T> {
    var code: String? = null
    var message: String? = null
    var data: T? = null
}
