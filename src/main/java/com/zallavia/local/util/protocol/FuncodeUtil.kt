/*
 * Example: 0x03 yields 0x03, 0x06 and 0x10. Codes other than 0x01 and 0x03 map only to themselves.
 */
package com.zallavia.local.util.protocol

/**
 * 读功能码对应的测点功能码：保持寄存器（03）上也配有按 06/10 写的测点，线圈（01）上配有按 05/0F 写的测点
 */
object FuncodeUtil {
    fun getFuncodes(funcode: Int, module: Int): List<Int> = when (funcode) {
        0x01 -> listOf(0x01, 0x05, 0x0F)
        0x03 -> listOf(0x03, 0x06, 0x10)
        else -> listOf(funcode)
    }
}
