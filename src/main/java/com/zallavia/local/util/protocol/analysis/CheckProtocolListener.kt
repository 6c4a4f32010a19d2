/*
 * Receives a protocol parse result: the parsed content on success, or an error code, message and
 * optional exception.
 */
package com.zallavia.local.util.protocol.analysis

import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean

/**
 * 协议检查
 */
interface CheckProtocolListener {
    fun onSuccess(contentBean: ProtocolContentBean)

    fun onFail(errorcode: Int, error: String?, exception: Exception? = null)
}
