/*
 * Builds the read and write commands for the device's security accounts, sends them through
 * HttpThroughUtil, and turns each reply into a callback result. The account read uses function
 * code 0x47, and its reply is parsed by SecurityUserInfoAnalysis. All write requests use 0x48 and
 * follow one pattern: pack 16-bit register values, build the command with
 * Instruct.newWriteCmdWithFuncode, and send it. On a reply, isWriteSuccessEcho is checked first,
 * and SecurityAdminModifyAnalysis is tried only when it returns false. Both password operations
 * share writePasswordRequest, which sends a user ID followed by two SHA-256 digests; the object
 * keeps no mutable state between calls.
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
import kotlin.text.Charsets
import timber.log.Timber

/**
 * 安全访问 - 超级管理员多用户下发工具
 *
 * - 获取所有账户信息（71，51212-51220，9 个寄存器）
 * - 管理员修改用户密码（72，51051-51083，33 个寄存器）
 * - 用户修改自身密码（72，51001-51033，33 个寄存器）
 * - 账户解锁（72，51101-51101，1 个寄存器）
 * - 保存锁定配置（72，51102-51103，2 个寄存器）
 */
object SecurityUserInfoUtil {

    /**
     * Tag used for every Timber log line in this object.
     */
    const val TAG = "SecurityUserInfo"

    /** 功能码：读取 */
    const val FUN_CODE_READ = 0x47

    /** 功能码：写入 */
    const val FUN_CODE_WRITE = 0x48

    /** 获取所有账户信息：起始地址/寄存器数 */
    const val USER_INFO_START_ADDR = 51212
    /**
     * 9 registers matches MAX_USER_COUNT × USER_FIELD_COUNT (3 × 3).
     */
    const val USER_INFO_REG_COUNT   = 9

    /** 单账户字段数量（用户ID/角色/状态） */
    const val USER_FIELD_COUNT      = 3

    /** 修改用户密码：地址/寄存器数 */
    const val MODIFY_START_ADDR = 51051
    /**
     * The end address is inclusive: 51083 − 51051 + 1 = 33, which equals MODIFY_REG_COUNT and the
     * layout built by writePasswordRequest (1 user ID register plus two 16-register digests).
     * isWriteSuccessEcho expects the echoed count to be endAddr − startAddr + 1, so start, end and
     * count must change together.
     */
    const val MODIFY_END_ADDR   = 51083
    const val MODIFY_REG_COUNT  = 33

    /** 用户自身修改密码：地址/寄存器数 */
    const val CHANGE_PASSWORD_START_ADDR = 51001
    /**
     * 51033 − 51001 + 1 = 33, the same 1 + 16 + 16 register layout as the admin modify block.
     */
    const val CHANGE_PASSWORD_END_ADDR   = 51033
    const val CHANGE_PASSWORD_REG_COUNT  = 33

    /** 账户解锁：地址/寄存器数 */
    const val UNLOCK_START_ADDR = 51101
    /**
     * Start and end are equal, so the range covers a single register: 51101 − 51101 + 1 = 1.
     */
    const val UNLOCK_END_ADDR   = 51101
    const val UNLOCK_REG_COUNT  = 1

    /** 保存锁定配置：地址/寄存器数 */
    const val LOCK_CONFIG_START_ADDR = 51102
    /**
     * 51103 − 51102 + 1 = 2; requestSaveLockConfig writes the lock count to 51102 and the lock
     * time to 51103.
     */
    const val LOCK_CONFIG_END_ADDR   = 51103
    const val LOCK_CONFIG_REG_COUNT  = 2

    /** 最大账户数量 */
    const val MAX_USER_COUNT = 3

    /** 用户ID常量（对应 UserID 保持一致关系） */
    const val USER_ID_ADMIN      = 1
    const val USER_ID_OPERATOR   = 2
    const val USER_ID_CUSTOMER   = 3

    /** 锁定次数范围 */
    const val LOCK_COUNT_MIN = 5
    /**
     * requestSaveLockConfig does not compare its arguments against these limits; it only masks
     * them to 16 bits.
     */
    const val LOCK_COUNT_MAX = 10

    /** 锁定时间范围 */
    const val LOCK_TIME_MIN = 600
    const val LOCK_TIME_MAX = 3600

    /**
     * 角色 -> UserID 映射
     * 超级管理员、系统管理员都属于 admin，用户 ID 统一为 1
     */
    fun userIdOfRole(role: SecurityRole?): Int? = when (role) {
        // A null role gives a null ID. Both admin roles map to 1, so user ID 1 cannot be mapped
        // back to a single role.
        null -> null
        SecurityRole.SYSTEM_ADMIN    -> USER_ID_ADMIN
        SecurityRole.SUPER_ADMIN     -> USER_ID_ADMIN
        SecurityRole.OPERATOR        -> USER_ID_OPERATOR
        SecurityRole.USER            -> USER_ID_CUSTOMER
    }

    // ============================================================
    // 公开接口
    // ============================================================

    /**
     * 获取所有账户信息
     *
     * @param deviceAddr  设备地址
     * @param isTcp       TCP 透传标志
     * @param onResult    回调：成功返回解析后的账户列表，失败返回 null
     */
    fun requestAllUserInfo(
        deviceAddr: Int,
        isTcp: Boolean,
        onResult: (List<SecurityUserInfo>?) -> Unit
    ) {
        // 下发格式: Instruct.newReadCmd(addr, 0x47, startAddr, regCount, isTcp)
        val sendRegisterStr = Instruct.newReadCmd(
            deviceAddr,
            FUN_CODE_READ,
            USER_INFO_START_ADDR,
            USER_INFO_REG_COUNT,
            isTcp
        )
        // The command string is logged before it is sent.
        Timber.tag(TAG).d("下发获取所有账户信息(0x47, $USER_INFO_START_ADDR, $USER_INFO_REG_COUNT regs)：$sendRegisterStr")

        HttpThroughUtil.requestData(sendRegisterStr, callback = object : SimpleCallback<String> {
            // A transport-level success only means a reply string arrived; whether the read worked
            // is decided by the analysis below.
            override fun onSuccess(t: String?) {
                Timber.tag(TAG).d("获取所有账户信息回包：$t")
                // The analysis receives both the sent command and the reply, so it can check the
                // reply against the request.
                val analysis = SecurityUserInfoAnalysis(sendRegisterStr, t, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        // If data is not a List, the safe cast gives null, and the request fails
                        // even when success is true.
                        val list = result?.data as? List<*>
                        if (result?.success == true && list != null) {
                            // The cast checks only that data is a list, not the element type; a
                            // list of other objects would fail later, where its elements are used.
                            @Suppress("UNCHECKED_CAST")
                            onResult(list as List<SecurityUserInfo>)
                        } else {
                            Timber.tag(TAG).w("获取所有账户信息解析失败：${result?.failTip}")
                            // A null result stands for both a parse failure and a transport
                            // failure, so the caller cannot tell them apart.
                            onResult(null)
                        }
                    }
                })
                analysis.startAnalysis()
            }

            override fun onFail(error: String?, e: Exception?) {
                Timber.tag(TAG).w("获取所有账户信息采集失败：$error")
                onResult(null)
            }

            // Start and finish hooks are not used here.
            override fun onStart() {}
            override fun onfinish() {}
        })
    }

    /**
     * 管理员修改用户密码
     *
     * @param deviceAddr    设备地址
     * @param isTcp         TCP 透传标志
     * @param userId        目标用户 ID（1=admin/2=operator/3=customer）
     * @param adminPassword 管理员授权密码
     * @param newPassword   新密码
     * @param onResult      回调：true=成功 / false=失败，failTip=失败原因
     */
    fun requestModifyUserPassword(
        deviceAddr: Int,
        isTcp: Boolean,
        userId: Int,
        adminPassword: String,
        newPassword: String,
        onResult: (success: Boolean, failTip: String?) -> Unit
    ) {
        // The admin password fills the first digest slot and the new password fills the second,
        // across registers 51051..51083.
        writePasswordRequest(
            deviceAddr, isTcp,
            MODIFY_START_ADDR, MODIFY_END_ADDR, MODIFY_REG_COUNT,
            "管理员修改用户密码",
            userId, adminPassword, newPassword,
            onResult
        )
    }

    /**
     * 用户修改自身密码
     *
     * @param deviceAddr      设备地址
     * @param isTcp           TCP 透传标志
     * @param userId          当前用户 ID
     * @param oldPassword     当前密码（旧密码）
     * @param newPassword     新密码
     * @param onResult        回调：true=成功 / false=失败，failTip=失败原因
     */
    fun requestChangePassword(
        deviceAddr: Int,
        isTcp: Boolean,
        userId: Int,
        oldPassword: String,
        newPassword: String,
        onResult: (success: Boolean, failTip: String?) -> Unit
    ) {
        // The user's old password takes the first digest slot at 51001..51033, and the new
        // password takes the second.
        writePasswordRequest(
            deviceAddr, isTcp,
            CHANGE_PASSWORD_START_ADDR, CHANGE_PASSWORD_END_ADDR, CHANGE_PASSWORD_REG_COUNT,
            "用户修改自身密码",
            userId, oldPassword, newPassword,
            onResult
        )
    }

    /**
     * 账户解锁
     */
    fun requestUnlockAccount(
        deviceAddr: Int,
        isTcp: Boolean,
        userId: Int,
        onResult: (success: Boolean, failTip: String?) -> Unit
    ) {
        // Masking keeps only the low 16 bits; for example, 3 stays 3, and 0x10003 also becomes 3.
        val userIdMask = userId and 0xFFFF
        val registers = intArrayOf(userIdMask)
        Timber.tag(TAG).d("构造账户解锁寄存器数组(1)：userId=$userId")

        // This builder takes the function code before the device address, which is the reverse of
        // newReadCmd's argument order.
        val sendRegisterStr = Instruct.newWriteCmdWithFuncode(
            FUN_CODE_WRITE,
            deviceAddr,
            UNLOCK_START_ADDR,
            UNLOCK_END_ADDR,
            registers,
            isTcp
        )
        Timber.tag(TAG).d("下发账户解锁指令：$sendRegisterStr")

        HttpThroughUtil.requestData(sendRegisterStr, callback = object : SimpleCallback<String> {
            override fun onSuccess(t: String?) {
                Timber.tag(TAG).d("账户解锁回包：$t")
                // A reply echoing the same address, function code, start and count counts as
                // success without any parsing.
                if (isWriteSuccessEcho(deviceAddr, UNLOCK_START_ADDR, UNLOCK_END_ADDR, t)) {
                    Timber.tag(TAG).d("账户解锁成功（回显匹配）")
                    onResult(true, null)
                    return
                }
                // Otherwise the reply is parsed. A null result or a missing failTip is reported as
                // "HTTP ERROR".
                val analysis = SecurityAdminModifyAnalysis(sendRegisterStr, t, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        if (result?.success == true) {
                            Timber.tag(TAG).d("账户解锁成功")
                            onResult(true, null)
                        } else {
                            val tip = result?.failTip ?: "HTTP ERROR"
                            Timber.tag(TAG).w("账户解锁失败：$tip")
                            onResult(false, tip)
                        }
                    }
                })
                analysis.startAnalysis()
            }

            override fun onFail(error: String?, e: Exception?) {
                // The failure tip uses the error text first, then the exception message, then
                // "HTTP ERROR".
                val tip = error ?: e?.message ?: "HTTP ERROR"
                Timber.tag(TAG).w("账户解锁透传失败：$tip", e)
                onResult(false, tip)
            }

            override fun onStart() {}
            override fun onfinish() {}
        })
    }

    /**
     * 保存锁定配置
     */
    fun requestSaveLockConfig(
        deviceAddr: Int,
        isTcp: Boolean,
        lockCount: Int,
        lockTime: Int,
        onResult: (success: Boolean, failTip: String?) -> Unit
    ) {
        // Values are truncated to 16 bits. For example, 3600 (0x0E10) passes unchanged, while
        // 70000 becomes 70000 − 65536 = 4464.
        val lockCountMask = lockCount and 0xFFFF
        val lockTimeMask = lockTime and 0xFFFF
        // The order follows the addresses: the count goes to 51102 and the time to 51103.
        val registers = intArrayOf(lockCountMask, lockTimeMask)
        Timber.tag(TAG).d("构造保存锁定配置寄存器数组(2)：lockCount=$lockCount, lockTime=$lockTime")

        val sendRegisterStr = Instruct.newWriteCmdWithFuncode(
            FUN_CODE_WRITE,
            deviceAddr,
            LOCK_CONFIG_START_ADDR,
            LOCK_CONFIG_END_ADDR,
            registers,
            isTcp
        )
        Timber.tag(TAG).d("下发保存锁定配置指令：$sendRegisterStr")

        HttpThroughUtil.requestData(sendRegisterStr, callback = object : SimpleCallback<String> {
            override fun onSuccess(t: String?) {
                Timber.tag(TAG).d("保存锁定配置回包：$t")
                // Success is decided the same way as for unlock: an echo match first, then the
                // parse fallback.
                if (isWriteSuccessEcho(deviceAddr, LOCK_CONFIG_START_ADDR, LOCK_CONFIG_END_ADDR, t)) {
                    Timber.tag(TAG).d("保存锁定配置成功（回显匹配）")
                    onResult(true, null)
                    return
                }
                val analysis = SecurityAdminModifyAnalysis(sendRegisterStr, t, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        if (result?.success == true) {
                            Timber.tag(TAG).d("保存锁定配置成功")
                            onResult(true, null)
                        } else {
                            val tip = result?.failTip ?: "HTTP ERROR"
                            Timber.tag(TAG).w("保存锁定配置失败：$tip")
                            onResult(false, tip)
                        }
                    }
                })
                analysis.startAnalysis()
            }

            override fun onFail(error: String?, e: Exception?) {
                val tip = error ?: e?.message ?: "HTTP ERROR"
                Timber.tag(TAG).w("保存锁定配置透传失败：$tip", e)
                onResult(false, tip)
            }

            override fun onStart() {}
            override fun onfinish() {}
        })
    }

    // ============================================================
    // 内部辅助
    // ============================================================

    /**
     * 写入寄存器密码请求寄存器数据
     *
     * @param deviceAddr  设备地址
     * @param isTcp       TCP 标志
     * @param startAddr   起始地址
     * @param endAddr     结束地址
     * @param regCount    寄存器总数
     * @param logTag      日志标签
     * @param userId      目标用户ID
     * @param pwd1        第一密码（发起人密码）
     * @param pwd2        第二密码（目标用户密码）
     * @param onResult    结果回调
     */
    private fun writePasswordRequest(
        deviceAddr: Int,
        isTcp: Boolean,
        startAddr: Int,
        endAddr: Int,
        regCount: Int,
        logTag: String,
        userId: Int,
        pwd1: String,
        pwd2: String,
        onResult: (success: Boolean, failTip: String?) -> Unit
    ) {
        // An empty string would still hash to a full 32-byte digest, so this check rejects empty
        // passwords before hashing. The callback then runs synchronously, and no request is sent.
        if (pwd1.isEmpty() || pwd2.isEmpty()) {
            Timber.tag(TAG).w("$logTag：密码为空")
            onResult(false, "password EMPTY")
            return
        }

        // 拼接寄存器
        val registers = IntArray(regCount)
        // Register 0 holds the target user ID, masked to 16 bits.
        registers[0] = userId and 0xFFFF
        // The first digest occupies registers 1..16.
        val pwd1Regs = sha256Registers(pwd1)
        System.arraycopy(pwd1Regs, 0, registers, 1, pwd1Regs.size)
        val pwd2Regs = sha256Registers(pwd2)
        // The second digest starts at 1 + 16 = 17 and ends at 32, for 33 registers in total. A
        // regCount below 33 would make arraycopy throw.
        System.arraycopy(pwd2Regs, 0, registers, 1 + pwd1Regs.size, pwd2Regs.size)
        Timber.tag(TAG).d("构造${logTag}寄存器数组($regCount)：userId=$userId")

        // Both endAddr and the register array are passed to the builder, so regCount has to match
        // endAddr − startAddr + 1.
        val sendRegisterStr = Instruct.newWriteCmdWithFuncode(
            FUN_CODE_WRITE,
            deviceAddr,
            startAddr,
            endAddr,
            registers,
            isTcp
        )
        Timber.tag(TAG).d("下发${logTag}指令：$sendRegisterStr")

        HttpThroughUtil.requestData(sendRegisterStr, callback = object : SimpleCallback<String> {
            override fun onSuccess(t: String?) {
                Timber.tag(TAG).d("${logTag}回包：$t")
                // ① 回显匹配
                if (isWriteSuccessEcho(deviceAddr, startAddr, endAddr, t)) {
                    // An echo match ends the request here, and SecurityAdminModifyAnalysis is
                    // never created.
                    Timber.tag(TAG).d("${logTag}成功（回显匹配）")
                    onResult(true, null)
                    return
                }
                // ② 走解析兜底
                val analysis = SecurityAdminModifyAnalysis(sendRegisterStr, t, object : AnalysisListener {
                    // The fallback result comes from the analysis listener; a null result is
                    // treated as a failure.
                    override fun getResult(result: AnalysisResultBean?) {
                        if (result?.success == true) {
                            Timber.tag(TAG).d("${logTag}成功")
                            onResult(true, null)
                        } else {
                            val tip = result?.failTip ?: "HTTP ERROR"
                            Timber.tag(TAG).w("${logTag}失败：$tip")
                            onResult(false, tip)
                        }
                    }
                })
                analysis.startAnalysis()
            }

            override fun onFail(error: String?, e: Exception?) {
                // The tip uses the error text first, then the exception message, then "HTTP
                // ERROR".
                val tip = error ?: e?.message ?: "HTTP ERROR"
                Timber.tag(TAG).w("${logTag}透传失败：$tip", e)
                onResult(false, tip)
            }

            override fun onStart() {}
            override fun onfinish() {}
        })
    }

    /**
     * SHA-256 -> 16 个无符号 16 位寄存器（大端序：HIGH<<8 | LOW，高位在前）
     */
    private fun sha256Registers(raw: String): IntArray {
        // A new MessageDigest is created on each call, so concurrent calls share no digest state.
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes  = digest.digest(raw.toByteArray(Charsets.UTF_8))
        // SHA-256 always produces 32 bytes, so this check can only fail if the algorithm changes;
        // it would then throw IllegalArgumentException.
        require(bytes.size == 32) { "密码字节长度必须为 32" }
        // Each register packs two bytes, high byte first. The `and 0xFF` removes sign extension:
        // byte 0xAB is −85 as an Int but becomes 171. For example, bytes 0x12 and 0xAB give 0x12AB
        // = 4779.
        return IntArray(16) { i ->
            ((bytes[i * 2].toInt() and 0xFF) shl 8) or (bytes[i * 2 + 1].toInt() and 0xFF)
        }
    }

    /**
     * 判断写入回包是否为匹配回显：
     * 校验响应协议头的 addr/fun/startAddr/regCount 是否全部吻合写入请求。
     */
    fun isWriteSuccessEcho(
        deviceAddr: Int,
        startAddr: Int,
        endAddr: Int,
        response: String?
    ): Boolean {
        // A null or blank reply can never count as an echo.
        if (response.isNullOrBlank()) return false
        var echoHex: String? = response
        // A reply containing "data" is treated as JSON, and its data field is read. If parsing
        // fails, the exception is ignored and the raw reply is used. If the field is missing,
        // getString gives null, and the method returns false.
        if (response.contains("data")) {
            try {
                echoHex = JSON.parseObject(response).getString("data")
            } catch (e: Exception) {
            }
        }
        if (echoHex == null) return false
        val echoBytes = ByteUtils.hexStringToBytes(echoHex)
        // Six bytes are needed: address, function code, two bytes of start address and two bytes
        // of count.
        if (echoBytes.size < 6) return false
        // addr 防串扰
        val echoAddrInt = echoBytes[0].toInt() and 0xFF
        // Only the low byte of deviceAddr is compared, so addresses that differ only above 0xFF
        // would match.
        if (echoAddrInt != (deviceAddr and 0xFF)) return false
        // 功能码回显
        val echoFunCode = echoBytes[1].toInt() and 0xFF
        // Only the write function code is accepted; a reply carrying any other code falls through
        // to the parser.
        if (echoFunCode != FUN_CODE_WRITE) return false
        // 起始地址匹配
        val echoStart = ByteUtils.bytes2Int(
            byteArrayOf(echoBytes[2], echoBytes[3])
        )
        // The echoed start address must equal the address that was written.
        if (echoStart != startAddr) return false
        // 寄存器个数匹配
        val echoCount = ByteUtils.bytes2Int(
            byteArrayOf(echoBytes[4], echoBytes[5])
        )
        // The expected count is inclusive: 1 for unlock, 2 for the lock config and 33 for the
        // password writes. Bytes after the sixth are not inspected.
        return echoCount == (endAddr - startAddr + 1)
    }
}
