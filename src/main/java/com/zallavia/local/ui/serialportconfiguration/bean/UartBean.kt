/*
 * UART settings holder: baud rate, stop, data and parity bits, each an Int plus a String, null by
 * default.
 */
package com.zallavia.local.ui.serialportconfiguration.bean

class UartBean {
    var baudRate: Int? = null
    var baudRateName: String? = null
    var stopBits: Int? = null
    var stopBitsName: String? = null
    var dataBits: Int? = null
    var dataBitsName: String? = null
    var parityBits: Int? = null
    var parityBitsName: String? = null
}
