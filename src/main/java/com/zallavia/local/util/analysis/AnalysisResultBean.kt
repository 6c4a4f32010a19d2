/*
 * Mutable result filled during parsing; success starts false, and data holds whatever the parser
 * produced.
 */
package com.zallavia.local.util.analysis

/**
 * 报文解析结果
 */
class AnalysisResultBean {
    var success = false
    var failTip: String? = null
    var address = 0
    var funcode = 0
    var length = 0
    var dataBytes: ByteArray? = null
    var data: Any? = null
    var originalData: String? = null
}
