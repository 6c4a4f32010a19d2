/*
 * Computes the CRC over bytes, formats it low byte first, and checks a frame whose last two bytes
 * hold it.
 */
package com.zallavia.local.util

/**
 * Modbus RTU CRC16（多项式 0xA001，初值 0xFFFF，低字节在前）
 */
object Crc16Utils {

    fun crc16(bytes: ByteArray, length: Int = bytes.size): Int {
        var crc = 0xFFFF
        for (i in 0 until length) {
            crc = crc xor (bytes[i].toInt() and 0xFF)
            // For each bit, the value shifts right and folds in the polynomial when the dropped
            // bit was 1.
            repeat(8) { crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1 }
        }
        return crc
    }

    /** 帧尾两字节 CRC 的十六进制文本（低字节在前） */
    fun crcHex(bytes: ByteArray): String {
        val crc = crc16(bytes)
        return "%02X%02X".format(crc and 0xFF, crc shr 8 and 0xFF)
    }

    /** 校验一帧十六进制报文的末尾 CRC */
    fun checkCrc16(hex: String?): Boolean {
        val bytes = ByteUtils.hexStringToBytes(hex)
        // Fewer than three bytes cannot hold data plus a two-byte CRC, so the check fails.
        if (bytes.size < 3) return false
        val crc = crc16(bytes, bytes.size - 2)
        return (bytes[bytes.size - 2].toInt() and 0xFF) == (crc and 0xFF) &&
                (bytes[bytes.size - 1].toInt() and 0xFF) == (crc shr 8 and 0xFF)
    }
}
