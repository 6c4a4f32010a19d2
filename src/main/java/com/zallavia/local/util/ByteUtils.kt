/*
 * Converts between hex text, big-endian integers and byte slices; multi-byte values are read most
 * significant byte first.
 */
package com.zallavia.local.util

/**
 * 字节与十六进制转换（大端，Modbus 寄存器顺序）
 */
object ByteUtils {

    fun hexStringToBytes(hex: String?): ByteArray {
        val s = hex?.replace(" ", "") ?: return ByteArray(0)
        // Each pair of hex digits becomes one byte, so "1A2B" gives 0x1A 0x2B; an odd trailing
        // digit is dropped, and null gives an empty array.
        return ByteArray(s.length / 2) { ((Character.digit(s[2 * it], 16) shl 4) + Character.digit(s[2 * it + 1], 16)).toByte() }
    }

    fun bytesToHexString(bytes: ByteArray): String = bytes.joinToString("") { "%02X".format(it.toInt() and 0xFF) }

    fun bytes2Int(bytes: ByteArray): Int = bytes2Long(bytes).toInt()

    fun bytes2Long(bytes: ByteArray): Long {
        var v = 0L
        // Shifts in one unsigned byte at a time, so {0x01, 0x02} yields 258; with more than 8
        // bytes, only the last 8 remain.
        for (b in bytes) v = (v shl 8) or (b.toLong() and 0xFF)
        return v
    }

    fun bytes2SignedInt(bytes: ByteArray): Int = bytes2SignedLong(bytes).toInt()

    fun bytes2SignedLong(bytes: ByteArray): Long {
        if (bytes.isEmpty()) return 0
        val bits = bytes.size * 8
        val v = bytes2Long(bytes)
        // The sign comes from the top bit of the first byte: {0xFF, 0xFE} is 65534 unsigned, and
        // subtracting 65536 gives -2; 8 bytes are already signed.
        return if (bits < 64 && bytes[0] < 0) v - (1L shl bits) else v
    }

    fun bytes2String(bytes: ByteArray): String = String(bytes, Charsets.UTF_8)

    fun subArray(bytes: ByteArray?, start: Int, length: Int = (bytes?.size ?: 0) - start): ByteArray {
        // Null input, a start at or past the end, or a non-positive length gives an empty array; a
        // length that runs past the end is cut at the end.
        if (bytes == null || start >= bytes.size || length <= 0) return ByteArray(0)
        return bytes.copyOfRange(start, minOf(bytes.size, start + length))
    }

    /** 字符串按 UTF-8 转十六进制，字节间以空格分隔 */
    fun str2HexStr(str: String?): String =
        (str ?: "").toByteArray(Charsets.UTF_8).joinToString(" ") { "%02X".format(it.toInt() and 0xFF) }

    /** 每个字符只取一个字节 */
    fun str2HexStrStrict(str: String?): String = (str ?: "").map { "%02X".format(it.code and 0xFF) }.joinToString(" ")

    /** 整数转定长二进制字符串，例如 (255, 8) -> 11111111 */
    fun int2Inv(value: Int, bits: Int): String =
        Integer.toBinaryString(value).padStart(bits, '0').takeLast(bits)

    /** IPv4 文本转数值字符串，非法返回 null */
    fun ip2LongString(ip: String?): String? {
        val parts = ip?.trim()?.split(".") ?: return null
        if (parts.size != 4) return null
        var v = 0L
        for (p in parts) {
            val n = p.toIntOrNull() ?: return null
            if (n !in 0..255) return null
            v = (v shl 8) or n.toLong()
        }
        return v.toString()
    }
}
