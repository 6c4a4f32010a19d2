/*
 * Reads the bytes a point's register type needs at offset and returns the raw value as text.
 */
package com.zallavia.local.util.protocol

import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.RegType

/**
 * 按测点的寄存器类型从分块数据中取原始值（未乘系数）；数据不够时返回 null
 */
object RegValueUtil {
    fun decode(point: PointBean, data: ByteArray, offset: Int): String? {
        // bytes returns null when fewer than n bytes remain after offset, which makes the result
        // null.
        fun bytes(n: Int) = if (offset + n <= data.size) ByteUtils.subArray(data, offset, n) else null
        // regParam is split on commas, and only its first entry is used below.
        val params = point.getRegParam()?.split(",")
        return when (point.getRegType()) {
            RegType.TYPE_SIGNED_16 -> bytes(2)?.let { ByteUtils.bytes2SignedInt(it).toString() }
            RegType.TYPE_UNSIGN_32 -> bytes(4)?.let { ByteUtils.bytes2Long(it).toString() }
            RegType.TYPE_SIGNED_32 -> bytes(4)?.let { ByteUtils.bytes2SignedLong(it).toString() }
            // The 4 bytes are read as an int and reinterpreted as float bits.
            RegType.TYPE_FLOAT, RegType.TYPE_FLOAT_32 -> bytes(4)?.let { java.lang.Float.intBitsToFloat(ByteUtils.bytes2Int(it)).toString() }
            // 8-bit types read a full two-byte register and use its second byte. Unsigned masks
            // that byte to 0–255, and signed keeps its sign.
            RegType.TYPE_UNSIGN_8 -> bytes(2)?.let { (it[1].toInt() and 0xFF).toString() }
            RegType.TYPE_SIGNED_8 -> bytes(2)?.let { it[1].toInt().toString() }
            // Any non-zero register gives "1".
            RegType.TYPE_BOOL -> bytes(2)?.let { if (ByteUtils.bytes2Int(it) != 0) "1" else "0" }
            // The bit index comes from the first parameter, default 0. For example, register value
            // 5 with parameter 2 gives (5 shr 2) and 1 = 1.
            RegType.TYPE_STATUS -> bytes(2)?.let { (ByteUtils.bytes2Int(it) shr (params?.get(0)?.trim()?.toIntOrNull() ?: 0) and 1).toString() }
            RegType.TYPE_STRING -> {
                // The byte length comes from the first parameter, default 2.
                val length = params?.get(0)?.trim()?.toIntOrNull() ?: 2
                ByteUtils.bytes2String(ByteUtils.subArray(data, offset, length)).trim('\u0000', ' ')
            }
            else -> bytes(2)?.let { ByteUtils.bytes2Int(it).toString() }
        }
    }
}
