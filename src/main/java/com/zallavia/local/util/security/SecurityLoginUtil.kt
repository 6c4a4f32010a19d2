/*
 * Builds and sends the function-code-72 register write that serves both login and logout, then
 * reports the result through a callback. buildRegisters packs protocol version, ASCII username,
 * password digest (zeros on logout), validTime and a 16-bit random value into the 29 registers
 * 50600..50628. Instruct.newWriteCmdWithFuncode turns these into a command string that
 * HttpThroughUtil sends. The reply goes through SecurityLoginAnalysis, whose success flag decides
 * onResult; for login, a locked-account check runs first. Logout reads the username from
 * SecurityAccountState, but neither method writes to it.
 */
package com.zallavia.local.util.security

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import timber.log.Timber
import java.security.MessageDigest

/**
 * 账户登录工具类（Function Code 0x48）
 *
 *  - 登录 / 登出共用统一的 29 个寄存器数据合集：
 *      登录 validTime = 1200，密码字段为 SHA-256(password)；
 *      登出 validTime = 0，密码字段填 0
 *  - 登录与登出的响应均由 [SecurityLoginAnalysis] 解析
 *
 * 寄存器合集（共 29 个）：
 *  idx  reg-addr  name              size   src
 *   0   50600     protocol_version 1      constant 0x3138 ('18')
 *   1-10 50601-50610 username        10     ASCII 高位在前，不足按 0x00 补齐
 *  11-26 50611-50626 password       16     SHA-256(password) 32 字节 → 16 寄存器 Big-Endian
 *   27   50627     validTime        1      登录 = 1200；登出 = 0
 *   28   50628     random_number    1      System.currentTimeMillis() & 0xFFFF
 *
 * 注意：登录/登出均须写入同一段寄存器范围 (50600-50628)。
 */
object SecurityLoginUtil {

    const val TAG = "SecurityLogin"

    /** 协议版本 '18' 的数值表示（0x3138 = 12592） */
    const val PROTOCOL_VERSION = 0x3138

    /** 功能码 0x48（72） */
    const val FUN_CODE = 72

    /** 写寄存器起始地址（数据合集 [50600, 50628] 共 29 个寄存器） */
    const val START_ADDR = 50600

    /** 写寄存器终止地址 */
    const val END_ADDR = 50628

    /** 登录使用的 validTime（第 28 个寄存器 50627），登出写 0 */
    const val VALID_TIME = 1200

    /**
     * 使用账户+密码发起登录。
     *
     * @param deviceAddr 设备通讯地址
     * @param isTcp 是否 TCP
     * @param username 账户名
     * @param rawPassword 明文密码
     * @param onResult 登录结果回调
     */
    fun login(
        deviceAddr: Int,
        isTcp: Boolean,
        username: String,
        rawPassword: String,
        onResult: (b: Boolean, lockedTip: String?) -> Unit,
    ) {
        // Keeping the low 16 bits of the clock means a timestamp of 0x1_2345_6789 gives 0x6789.
        val registers = buildRegisters(username, rawPassword, VALID_TIME, (System.currentTimeMillis() and 0xFFFF).toInt())
        Timber.tag(TAG).d(
            "构造登录寄存器数组(${registers.size}): start=$START_ADDR end=$END_ADDR\n" +
                "  protoVer=${registers[0]} (0x${Integer.toHexString(registers[0])})\n" +
                "  validTime=${registers[27]}  random=${registers[28]}"
        )
        // The inclusive range 50600..50628 spans 29 addresses, matching registers.size.
        val cmdStr = Instruct.newWriteCmdWithFuncode(
            FUN_CODE, deviceAddr, START_ADDR, END_ADDR, registers, isTcp,
        )
        Timber.tag(TAG).d("下发 0x48 登录指令：$cmdStr")
        HttpThroughUtil.requestData(cmdStr, callback = object : SimpleCallback<String> {
            override fun onStart() {}

            override fun onSuccess(t: String) {
                Timber.tag(TAG).d("0x48 登录回包：$t")
                // ① "账户已锁定" 检测：响应形如 "[ADDR] C8 F6 00"，CF=F6 即业务级锁定
                val lockedTip = parseLockedTip(t)
                if (lockedTip != null) {
                    onResult(false, lockedTip)
                    return
                }
                // ② 走协议统一解析
                SecurityLoginAnalysis(cmdStr, t, object : AnalysisListener {
                    override fun getResult(bean: AnalysisResultBean?) {
                        // A null bean or an unsuccessful one reports false. The failTip is only
                        // logged, not passed on as it is for logout.
                        if (bean != null && bean.success) {
                            Timber.tag(TAG).d("0x48 登录成功")
                            onResult(true, null)
                        } else {
                            Timber.tag(TAG).w("0x48 登录失败：${bean?.failTip}")
                            onResult(false, null)
                        }
                    }
                }).startAnalysis()
            }

            override fun onFail(failTip: String?, throwable: Exception?) {
                // The log text falls back from failTip to the exception message to a fixed string,
                // and the caller always receives false with no tip.
                val tip = failTip ?: throwable?.message ?: "HTTP Fail"
                Timber.tag(TAG).w("0x48 登录透传失败：$tip", throwable)
                onResult(false, null)
            }

            override fun onfinish() {}
        })
    }

    /**
     * 发起登出。
     *
     * 登出数据合集与登录使用同一组 29 个寄存器，用户名取当前登录账户，
     * validTime 写 0，密码字段填 0。
     *
     * @param deviceAddr 设备通讯地址
     * @param isTcp 是否 TCP
     * @param onResult 登出结果回调
     */
    fun logout(deviceAddr: Int, isTcp: Boolean, onResult: (b: Boolean, errorTip: String?) -> Unit) {
        // With no stored username, the empty string makes buildRegisters zero-fill all ten name
        // registers.
        val username = SecurityAccountState.getUsername() ?: ""
        // 登出 → validTime=0，密码字段填 0
        val registers = buildRegisters(username, "", 0, (System.currentTimeMillis() and 0xFFFF).toInt(), true)
        Timber.tag(TAG).d(
            "构造登出寄存器数组(${registers.size}): start=$START_ADDR end=$END_ADDR\n" +
                "  protoVer=${registers[0]} (0x${Integer.toHexString(registers[0])})\n" +
                "  validTime=${registers[27]}  random=${registers[28]}"
        )
        val cmdStr = Instruct.newWriteCmdWithFuncode(
            FUN_CODE, deviceAddr, START_ADDR, END_ADDR, registers, isTcp,
        )
        Timber.tag(TAG).d("下发 0x48 登出指令：$cmdStr")
        HttpThroughUtil.requestData(cmdStr, callback = object : SimpleCallback<String> {
            override fun onStart() {}

            override fun onSuccess(t: String) {
                Timber.tag(TAG).d("0x48 登出回包：$t")
                SecurityLoginAnalysis(cmdStr, t, object : AnalysisListener {
                    override fun getResult(bean: AnalysisResultBean?) {
                        if (bean != null && bean.success) {
                            Timber.tag(TAG).d("0x48 登出成功")
                            onResult(true, null)
                        } else {
                            // Unlike login, the failure tip is forwarded to the caller.
                            val failTip = bean?.failTip ?: "HTTP ERROR"
                            Timber.tag(TAG).w("0x48 登出失败：${failTip}")
                            onResult(false, failTip)
                        }
                    }
                }).startAnalysis()
            }

            override fun onFail(failTip: String?, throwable: Exception?) {
                // The same fallback chain is used here, and the resulting text is forwarded.
                val tip = failTip ?: throwable?.message ?: "HTTP ERROR"
                Timber.tag(TAG).w("0x48 登出透传失败：$tip", throwable)
                onResult(false, tip)
            }

            override fun onfinish() {}
        })
    }

    /**
     * 构造 29 个登录寄存器（50600-50628）。
     * - password SHA-256 的 32 字节 → 16 个寄存器；登出时填 0
     * - username 取前 20 字节，未满按 0x00 补齐 → 上位字节在前
     */
    internal fun buildRegisters(
        username: String,
        rawPassword: String,
        validTime: Int = VALID_TIME,
        randomValue: Int = (System.currentTimeMillis() and 0xFFFF).toInt(),
        isLogout: Boolean = false
    ): IntArray {
        // The array has 50628 - 50600 + 1 = 29 slots.
        val registers = IntArray(END_ADDR - START_ADDR + 1)
        // idx0: 协议版本
        registers[0] = PROTOCOL_VERSION

        // idx1..10: 用户名 20 字节 ASCII（高位在前）
        val nameBytes = username.take(20).toByteArray(Charsets.US_ASCII)
        // Two bytes are packed per register, first byte high. "abc" gives 0x6162, 0x6300, and the
        // remaining eight registers are 0. Characters that cannot be encoded in US-ASCII become
        // '?' bytes.
        for (i in 0 until 10) {
            // Masking with 0xFF stops Byte.toInt sign extension from smearing into the high bits.
            val hi = if (2 * i < nameBytes.size) nameBytes[2 * i].toInt() and 0xFF else 0x00
            val lo = if (2 * i + 1 < nameBytes.size) nameBytes[2 * i + 1].toInt() and 0xFF else 0x00
            registers[1 + i] = (hi shl 8) or lo
        }

        // idx11..26: SHA-256(password) 32 字节 → 16 寄存器（每 2 字节组成一个 Short，高位在前）
        // 登出（isLogout=true）密码字段填充 0
        val pwd = if (isLogout) ByteArray(32) else sha256(rawPassword)
        // Both the SHA-256 digest and ByteArray(32) are 32 bytes. This check guards the 2*i+1
        // indexing up to 31.
        require(pwd.size == 32) { "密码字节长度必须为 32" }
        // Bytes 0xAB, 0xCD become the register 0xABCD, so the digest fills indexes 11..26 in
        // order.
        for (i in 0 until 16) {
            val hi = pwd[2 * i].toInt() and 0xFF
            val lo = pwd[2 * i + 1].toInt() and 0xFF
            registers[11 + i] = (hi shl 8) or lo
        }

        // idx27: 登录=validTime；登出=0
        registers[27] = validTime and 0xFFFF
        // idx28: 随机数（低 16 位）
        registers[28] = randomValue and 0xFFFF
        return registers
    }

    private fun sha256(raw: String): ByteArray {
        val md = MessageDigest.getInstance("SHA-256")
        // The password is hashed as UTF-8 bytes, so non-ASCII passwords hash their multi-byte
        // encoding.
        return md.digest(raw.toByteArray(Charsets.UTF_8))
    }

    /**
     * 解析"账户已锁定"响应 "[ADDR] C8 F6 00"，CF=F6 即业务级锁定。
     * 命中返回 [R.string.账户已锁定] 提示文案，否则返回 null。
     */
    private fun parseLockedTip(hexResponse: String?): String? {
        if (hexResponse.isNullOrBlank()) return null
        // The reply is split on single spaces. Doubled spaces produce empty tokens, which fail hex
        // parsing and return null.
        val tokens = hexResponse.trim().split(" ")
        if (tokens.size < 3) return null
        // Token 1 holds the function code and token 2 the code that follows it. For "01 C8 F6 00"
        // these are 0xC8 and 0xF6.
        val funCode = tokens.getOrNull(1)?.toIntOrNull(16) ?: return null
        val cf = tokens.getOrNull(2)?.toIntOrNull(16) ?: return null
        // Only that exact pair yields the locked-account text. Any other reply falls through to
        // normal analysis.
        return if (funCode == 0xC8 && cf == 0xF6) StringUtils.getString(R.string.账户已锁定) else null
    }
}
