/*
 * Builds the 29-register payload that turns the device's information-security mode on or off, and
 * sends it as one 0x48 multi-register write through HttpThroughUtil. Both public requests take the
 * same path: a password helper yields 16 password registers, buildRegisters places them beside the
 * version word, username, switch value and timestamp word, and send wraps the array in an Instruct
 * and reports through onResult. The enable path passes an empty username and a numeric password
 * packed into two registers, while the disable path passes the real username and a SHA-256 digest.
 * A reply that echoes the write header counts as success at once, and any other reply goes to
 * SecurityAuthSwitchAnalysis.
 */
package com.zallavia.local.util.security

import com.alibaba.fastjson.JSON
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import java.security.MessageDigest
import timber.log.Timber

/**
 * 开启 / 关闭「信息安全」认证指令下发工具（0x48 写多个寄存器）。
 *
 * 寄存器布局（地址 51120，个数 29，FC=0x48）：
 * 寄存器 0    : 校验数据（固定 0x3130 == ASCII "10"）
 * 寄存器 1~10 : 用户名（20 个字符打包，高位字节先）
 * 寄存器 11~26: 密码（16 个寄存器；开启流程为数字密码的 32 位大端值，占前 2 个寄存器；关闭流程为密码的 SHA-256 摘要）
 * 寄存器 27   : 开关值（1=开启信息安全，0=关闭信息安全）
 * 寄存器 28   : 毫秒时间戳的低 16 位
 */
object SecurityAuthSwitchUtil {

    const val TAG = "SecurityAuthSwitch"

    /** 开启信息安全：值 1 */
    const val SWITCH_ON = 0x0001

    /** 关闭信息安全：值 0 */
    const val SWITCH_OFF = 0x0000

    // ----------------- 寄存器布局常量 -----------------

    /** 起始寄存器地址 51120 */
    const val START_ADDR = 51120

    /** 结束寄存器地址 51148（含） */
    const val END_ADDR = 51148

    /** 寄存器个数 29 */
    const val REG_COUNT = 29

    /** 校验码 ASCII "10" → 0x3130 */
    const val PROTOCOL_VERSION = 0x3130

    /** 功能码 */
    const val FUN_CODE_WRITE = 72

    // ----------------------------------------------------

    /**
     * 开启信息安全。
     */
    fun requestEnableSecurity(
        deviceAddr: Int,
        isTcp: Boolean,
        numericPassword: String,
        onResult: (success: Boolean, failTip: String?) -> Unit
    ) {
        val passwordRegs = numericPasswordRegisters(numericPassword)
        // The username is passed as empty, so registers 1–10 are all zero in the enable command.
        val registers = buildRegisters("", passwordRegs, SWITCH_ON)
        send(deviceAddr, isTcp, registers, "开启信息安全", onResult)
    }

    /**
     * 关闭信息安全。
     */
    fun requestDisableSecurity(
        deviceAddr: Int,
        isTcp: Boolean,
        username: String,
        rawPassword: String,
        onResult: (success: Boolean, failTip: String?) -> Unit
    ) {
        // Only the digest is sent, never the raw password, and it fills all 16 password registers.
        val passwordRegs = sha256Registers(rawPassword)
        val registers = buildRegisters(username, passwordRegs, SWITCH_OFF)
        send(deviceAddr, isTcp, registers, "关闭信息安全", onResult)
    }

    /**
     * 装配 29 个寄存器（值为 0~0xFFFF 的 Int）。
     */
    private fun buildRegisters(
        username: String,
        passwordRegisters: IntArray,
        switchValue: Int
    ): IntArray {
        // Slots that are never set stay 0, which pads short usernames and unused password words.
        val regs = IntArray(REG_COUNT)
        // 寄存器 0：协议版本（ASCII "10" = 0x3130）
        regs[0] = PROTOCOL_VERSION

        // 寄存器 1~10：用户名（20 个 ASCII 字符打包为 10 个高位在前的寄存器）
        val ascii = username.take(20).toByteArray(Charsets.US_ASCII)
        // Each register takes two consecutive bytes, the first one high; for username "abc",
        // register 1 = 0x6162 and register 2 = 0x6300, with the missing byte counted as 0.
        for (i in 0 until 10) {
            val hi = if (i * 2 < ascii.size) ascii[i * 2].toInt() and 0xFF else 0
            val lo = if (i * 2 + 1 < ascii.size) ascii[i * 2 + 1].toInt() and 0xFF else 0
            regs[1 + i] = (hi shl 8) or lo
        }

        // 寄存器 11~26：16 个密码寄存器
        require(passwordRegisters.size == 16) { "密码寄存器长度必须为 16" }
        // Both shown helpers return exactly 16 entries, so the require above holds for the two
        // public flows; password word k lands in register 11 + k.
        System.arraycopy(passwordRegisters, 0, regs, 11, 16)

        // 寄存器 27：开关值
        regs[27] = switchValue and 0xFFFF

        // 寄存器 28：毫秒时间戳的低 16 位
        regs[28] = (System.currentTimeMillis() and 0xFFFFL).toInt()
        return regs
    }

    /**
     * 开启信息安全：数字密码按 32 位大端写入前 2 个寄存器，其余寄存器为 0；无法解析时按 0 处理。
     */
    private fun numericPasswordRegisters(numericPassword: String): IntArray {
        val regs = IntArray(16)
        // Surrounding whitespace is trimmed before parsing, so " 123 " sends 123.
        val value = numericPassword.trim().toLongOrNull() ?: 0L
        // Only the low 32 bits of the parsed Long are kept, most significant byte first.
        val b0 = ((value shr 24) and 0xFF).toByte()
        val b1 = ((value shr 16) and 0xFF).toByte()
        val b2 = ((value shr 8) and 0xFF).toByte()
        val b3 = (value and 0xFF).toByte()
        val raw = byteArrayOf(b0, b1, b2, b3)
        // Example: 123456 = 0x0001E240 gives register 0 = 0x0001 and register 1 = 0xE240, and
        // registers 2–15 stay 0.
        for (i in 0 until 2) {
            val hi = raw[i * 2].toInt() and 0xFF
            val lo = raw[i * 2 + 1].toInt() and 0xFF
            regs[i] = (hi shl 8) or lo
        }
        return regs
    }

    private fun sha256Registers(raw: String): IntArray {
        // The password string is hashed as its UTF-8 bytes.
        val encoded = MessageDigest.getInstance("SHA-256")
            .digest(raw.toByteArray(Charsets.UTF_8))
        require(encoded.size == 32) { "密码字节长度必须为 32" }
        val regs = IntArray(16)
        // The 32 digest bytes pair up high byte first, so bytes 0xAB and 0xCD at positions 2i and
        // 2i+1 become register value 0xABCD.
        for (i in 0 until 16) {
            val hi = encoded[i * 2].toInt() and 0xFF
            val lo = encoded[i * 2 + 1].toInt() and 0xFF
            regs[i] = (hi shl 8) or lo
        }
        return regs
    }

    private fun send(
        deviceAddr: Int,
        isTcp: Boolean,
        registers: IntArray,
        logTag: String,
        onResult: (Boolean, String?) -> Unit
    ) {
        // The end address 51148 is inclusive, which matches 29 registers counted from START_ADDR.
        val instruct = Instruct.newWriteCmdWithFuncode(
            FUN_CODE_WRITE,
            deviceAddr,
            START_ADDR,
            END_ADDR,
            registers,
            isTcp
        )
        Timber.tag(TAG).d("下发${logTag}指令")
        HttpThroughUtil.requestData(instruct, callback = object : SimpleCallback<String> {
            override fun onStart() {}
            override fun onSuccess(response: String) {
                Timber.tag(TAG).d("${logTag}回包：$response")
                // A reply that echoes the write header is accepted directly, and the analysis is
                // not run.
                if (isWriteSuccessEcho(deviceAddr, response)) {
                    Timber.tag(TAG).d("${logTag}成功（回显匹配）")
                    onResult(true, null)
                    return
                }
                val analysis = SecurityAuthSwitchAnalysis(
                    instruct,
                    response,
                    object : AnalysisListener {
                        override fun getResult(result: AnalysisResultBean?) {
                            if (result != null && result.success) {
                                Timber.tag(TAG).d("${logTag}成功")
                                onResult(true, null)
                            } else {
                                // A null analysis result is reported with the generic "HTTP ERROR"
                                // tip.
                                val tip = result?.failTip ?: "HTTP ERROR"
                                Timber.tag(TAG).w("${logTag}失败：$tip")
                                onResult(false, tip)
                            }
                        }
                    }
                )
                analysis.startAnalysis()
            }

            override fun onfinish() {}
            override fun onFail(error: String?, e: Exception?) {
                // The transport error text takes priority over the exception message, and "HTTP
                // ERROR" is used when neither exists.
                val msg = error ?: e?.message ?: "HTTP ERROR"
                Timber.tag(TAG).w("${logTag}透传失败：$msg", e)
                onResult(false, msg)
            }
        })
    }

    /** 0x48 写回显：[addr][0x48][startAddr high][startAddr low][count high][count low]，count = 29。 */
    private fun isWriteSuccessEcho(deviceAddr: Int, response: String?): Boolean {
        // A blank reply can never be a valid echo.
        if (response.isNullOrBlank()) return false
        // The reply may be a JSON object whose "data" field carries the hex, or the hex itself. If
        // JSON parsing fails, the whole text is treated as hex, and a missing "data" field returns
        // false.
        val hex = (if (response.contains("data")) {
            try {
                JSON.parseObject(response).getString("data")
            } catch (_: Exception) {
                response
            }
        } else response) ?: return false
        val bytes = ByteUtils.hexStringToBytes(hex)
        // Six bytes cover the address, function code, start address and count, so anything shorter
        // cannot be compared.
        if (bytes.size < 6) return false
        // Only the low byte of deviceAddr is compared, because the reply holds one address byte.
        if ((bytes[0].toInt() and 0xFF) != (deviceAddr and 0xFF)) return false
        if ((bytes[1].toInt() and 0xFF) != FUN_CODE_WRITE) return false
        val startAddr = ByteUtils.bytes2Int(byteArrayOf(bytes[2], bytes[3]))
        val count = ByteUtils.bytes2Int(byteArrayOf(bytes[4], bytes[5]))
        // Example: device 1 replying 01 48 C7 B0 00 1D matches, since 0xC7B0 = 51120 and 0x1D = 29
        // with the high byte first.
        return startAddr == START_ADDR && count == REG_COUNT
    }
}
