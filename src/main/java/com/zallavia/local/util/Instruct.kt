/*
 * Builds Modbus request frames as hex text from a fixed address, function code, start register and
 * register count. Every builder ends in frame, which prepends the address and function code. For
 * RTU it then appends the CRC; for TCP it wraps the bytes in a header whose transaction id comes
 * from a per-instance work index or a shared counter. Write builders go through writeRegisters or
 * writeBytes, which size the payload to count registers.
 */
package com.zallavia.local.util

import com.zallavia.local.util.device.DeviceUtil

/**
 * Modbus 指令：RTU 帧带 CRC16；TCP 帧带 MBAP 头（事务号、协议号 0、长度），不带 CRC。
 * 结果为十六进制文本。
 */
class Instruct(val address: Int, val funcode: Int, val startAddress: Int, val count: Int) {

    /**
     * A negative value means unset, so frame draws ids from the shared counter instead.
     */
    private var workIndex = -1
    /**
     * When true, each TCP frame built from a set work index advances that index by one.
     */
    private var workIndexIncrement = true

    fun setWorkIndex(index: Int) = apply { workIndex = index }

    fun setWorkIndexIncrement(increment: Boolean) = apply { workIndexIncrement = increment }

    /** 读指令：地址 功能码 起始地址 数量 */
    fun toHexString(isTcp: Boolean = DeviceUtil.isTCP()) = frame(word(startAddress) + word(count), isTcp)

    /** 单个写（05/06）：地址 功能码 寄存器 值 */
    fun toHexStringWithInt(value: Int, isTcp: Boolean = DeviceUtil.isTCP()) =
        frame(word(startAddress) + word(value), isTcp)

    /** 多寄存器写，整数按寄存器数从高到低拆分 */
    fun toHexStringWithMoreAddressInt(value: Int, isTcp: Boolean = DeviceUtil.isTCP()) =
        toHexStringWithMoreAddressLong(value.toLong(), isTcp)

    /**
     * Splits value into count 16-bit words, highest first: count 2 with 0x12345678 gives 0x1234,
     * 0x5678.
     */
    fun toHexStringWithMoreAddressLong(value: Long, isTcp: Boolean = DeviceUtil.isTCP()) =
        writeRegisters(IntArray(count) { (value shr (16 * (count - 1 - it))).toInt() and 0xFFFF }, isTcp)

    /**
     * Writes the float's IEEE bits as two registers, always using count 2 whatever this instance's
     * count is.
     */
    fun appendByteCountHexAndFloatHex(value: Float, isTcp: Boolean = DeviceUtil.isTCP()) =
        Instruct(address, funcode, startAddress, 2).toHexStringWithMoreAddressInt(java.lang.Float.floatToIntBits(value), isTcp)

    /** 字符串按字节写入，不足补 0 */
    fun toHexStringWithString(value: String, isTcp: Boolean = DeviceUtil.isTCP()) =
        writeBytes(value.toByteArray(Charsets.UTF_8), isTcp)

    /** 十六进制文本原样写入，不足补 0 */
    fun toHexStringWithCustomString(hex: String, isTcp: Boolean = DeviceUtil.isTCP()) =
        writeBytes(ByteUtils.hexStringToBytes(if (hex.length % 2 == 0) hex else "0$hex"), isTcp)

    /** 记录查询设置：记录类别、起始索引、条数 */
    fun toRecordConfigCmdHexString(type: Int, index: Int, pageCount: Int, isTcp: Boolean = DeviceUtil.isTCP()) =
        writeRegisters(intArrayOf(type, index, pageCount), isTcp)

    /** 故障录波查询设置：起始索引、条数 */
    fun toFaultRecordConfigCmdHexString(index: Int, pageSize: Int, isTcp: Boolean = DeviceUtil.isTCP()) =
        writeRegisters(intArrayOf(index, pageSize), isTcp)

    /**
     * Values beyond count are ignored, missing values stay 0, and null gives all zeros; each value
     * keeps only its low 16 bits.
     */
    fun writeRegisters(values: IntArray?, isTcp: Boolean = DeviceUtil.isTCP()): String {
        val bytes = ByteArray(count * 2)
        values?.forEachIndexed { i, v ->
            if (i < count) {
                bytes[2 * i] = (v shr 8).toByte(); bytes[2 * i + 1] = v.toByte()
            }
        }
        return writeBytes(bytes, isTcp)
    }

    private fun writeBytes(data: ByteArray, isTcp: Boolean, fill: Boolean = true): String {
        // With fill, data is padded with zeros or cut to exactly count*2 bytes; without fill, data
        // goes out as given.
        val body = if (fill) ByteArray(count * 2).also { System.arraycopy(data, 0, it, 0, minOf(data.size, it.size)) } else data
        // The byte count field is a single byte taken from the body size.
        return frame(word(startAddress) + word(count) + byteArrayOf(body.size.toByte()) + body, isTcp)
    }

    internal fun writeRaw(data: ByteArray, isTcp: Boolean) = writeBytes(data, isTcp, false)

    private fun frame(tail: ByteArray, isTcp: Boolean): String {
        val pdu = byteArrayOf(address.toByte(), funcode.toByte()) + tail
        // RTU: the hex of the bytes, followed by their CRC with the low byte first.
        if (!isTcp) return ByteUtils.bytesToHexString(pdu) + Crc16Utils.crcHex(pdu)
        // A set work index is used as the transaction id; otherwise the shared counter supplies
        // one.
        val id = if (workIndex >= 0) workIndex else nextIndex()
        // Example: a work index of 5 gives id 5 on this frame and id 6 on the next.
        if (workIndexIncrement && workIndex >= 0) workIndex++
        return ByteUtils.bytesToHexString(word(id) + word(0) + word(pdu.size) + pdu)
    }

    /**
     * Big-endian 16-bit word; bits above 16 are dropped, so 0x12345 becomes 23 45.
     */
    private fun word(v: Int) = byteArrayOf((v shr 8).toByte(), v.toByte())

    companion object {
        private var transactionId = 0

        @Synchronized
        private fun nextIndex(): Int = transactionId.also { transactionId = (transactionId + 1) and 0xFFFF }

        fun newReadCmd(address: Int, funcode: Int, start: Int, count: Int, isTcp: Boolean = DeviceUtil.isTCP()) =
            Instruct(address, funcode, start, count).toHexString(isTcp)

        /** 06 写单个寄存器 */
        fun newWriteCmd(address: Int, register: Int, value: Int) =
            Instruct(address, 0x06, register, 1).toHexStringWithInt(value)

        /** 05 写单个线圈 */
        fun newWriteCmd(address: Int, register: Int, on: Boolean) =
            Instruct(address, 0x05, register, 1).toHexStringWithInt(if (on) 0xFF00 else 0)

        /** 10 写多个寄存器，数值占 start..end */
        fun newWriteCmd(address: Int, start: Int, end: Int, value: Int) =
            Instruct(address, 0x10, start, end - start + 1).toHexStringWithMoreAddressInt(value)

        // The register count comes from the inclusive range, so start 100 and end 101 give 2
        // registers.
        fun newWriteCmd(address: Int, start: Int, end: Int, value: Long) =
            Instruct(address, 0x10, start, end - start + 1).toHexStringWithMoreAddressLong(value)

        fun newWriteCmd(address: Int, start: Int, end: Int, value: String) =
            Instruct(address, 0x10, start, end - start + 1).toHexStringWithString(value)

        fun newWriteCmd(address: Int, start: Int, end: Int, values: IntArray?) =
            newWriteCmdWithFuncode(0x10, address, start, end, values)

        // The function code is a parameter, so the same register payload can go out under 0x10 or
        // another code.
        fun newWriteCmdWithFuncode(funcode: Int, address: Int, start: Int, end: Int, values: IntArray?,
                                   isTcp: Boolean = DeviceUtil.isTCP()) =
            Instruct(address, funcode, start, end - start + 1).writeRegisters(values, isTcp)

        /** 内部功能码 0xE0 写多个寄存器 */
        fun newInnerWriteCmd(address: Int, start: Int, end: Int, values: IntArray?) =
            newWriteCmdWithFuncode(0xE0, address, start, end, values)

        /** 10 写多个寄存器，字节原样下发，不补 0 */
        fun newWriteCmdNoZero(address: Int, start: Int, end: Int, bytes: ByteArray?) =
            Instruct(address, 0x10, start, end - start + 1).writeRaw(bytes ?: ByteArray(0), DeviceUtil.isTCP())
    }
}
