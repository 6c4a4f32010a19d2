package com.zallavia.local.util.protocol.analysis.bean

/**
 * 寄存器数据类型（协议 regType 属性）
 */
object RegType {
    const val TYPE_UNSIGN_16 = 1
    const val TYPE_SIGNED_16 = 2
    const val TYPE_UNSIGN_32 = 3
    const val TYPE_SIGNED_32 = 4
    const val TYPE_FLOAT = 5
    const val TYPE_FLOAT_16 = 6
    const val TYPE_FLOAT_32 = 7
    const val TYPE_BOOL = 8

    /** 字符串，regParam 首段为字节数 */
    const val TYPE_STRING = 9
    const val TYPE_UNSIGN_8 = 10
    const val TYPE_SIGNED_8 = 11

    /** 寄存器内的位，regParam 首段为位序 */
    const val TYPE_STATUS = 81
}
