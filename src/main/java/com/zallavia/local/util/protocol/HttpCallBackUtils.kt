/*
 * Extracts the text field of a read reply; every failure path returns null.
 */
package com.zallavia.local.util.protocol

import com.alibaba.fastjson.JSON
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.Crc16Utils

/**
 * 透传读应答（{"data":"<hex>"} 或 hex）中的字符串值：RTU 帧校验 CRC，否则按 TCP 帧去掉 MBAP 头；异常帧为 null
 */
object HttpCallBackUtils {
    fun getResultValue(result: String?): String? {
        try {
            var hex = result ?: return null
            // A body containing "data" is treated as a JSON wrapper and unwrapped first.
            if (hex.contains("data")) hex = JSON.parseObject(hex).getString("data") ?: return null
            var bytes = ByteUtils.hexStringToBytes(hex)
            if (!Crc16Utils.checkCrc16(hex)) bytes = ByteUtils.subArray(bytes, 6)
            if (bytes.size < 3 || bytes[1].toInt() and 0x80 != 0) return null
            val length = bytes[2].toInt() and 0xFF
            // Byte count 4 needs at least 7 bytes; shorter input returns null.
            if (bytes.size < 3 + length) return null
            // Text comes from the count bytes after the 3-byte header, with NULs and spaces
            // trimmed at both ends.
            return ByteUtils.bytes2String(ByteUtils.subArray(bytes, 3, length)).trim('\u0000', ' ')
        } catch (e: Exception) {
            // Any parse failure, such as malformed JSON or hex, also yields null.
            return null
        }
    }
}
