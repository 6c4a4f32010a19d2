/*
 * Requests an administrator reset serial and writes an administrator reset code as register
 * instructions sent through HttpThroughUtil passthrough. Each request builds an Instruct, sends
 * it, and on a reply hands the instruct and raw response to an IAnalysis subclass. That subclass's
 * listener turns the parsed bean into the caller's onResult lambda. Transport failures reach the
 * same lambda through onFail, so the caller gets exactly one result path per request, either from
 * parsing or from the failed transfer.
 */
package com.zallavia.local.util.security

import android.content.Context
import com.hjq.demo.R
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import timber.log.Timber

/**
 * 管理员重置密码相关工具类
 *
 * 流程：
 * 1. 读取重置标识 0x47 (51242, 10个寄存器) → ASCII 转字符串
 *
 * 2. 本类仅负责下发用户输入的重置验证码。
 *
 * 3. 写重置验证码 0x48 (51104, 2个寄存器)，通过透传下发。
 */
object SecurityResetPasswordUtil {

    const val TAG = "SecurityResetPwd"

    /** 读重置标识 FUNC 0x47 */
    const val SERIAL_START_ADDR = 51242
    /**
     * Ten registers of two bytes each give the 20-byte cap that SecurityResetSerialAnalysis
     * applies to the reply.
     */
    const val SERIAL_REG_COUNT = 10

    /** 写重置验证码 FUNC 0x48 */
    const val RESET_START_ADDR = 51104
    const val RESET_REG_COUNT = 2

    const val FUN_CODE_READ = 71   // 0x47
    const val FUN_CODE_WRITE = 72  // 0x48

    /** 验证码 6 位数字 */
    const val CODE_MAX_LENGTH = 6

    /**
     * 请求重置标识（FUNC 0x47，地址 51242，10 个寄存器 = reg[51242..51251]）
     *
     * - 返回值为 20 字节的 ASCII 字符串（10 个寄存器高字节 + 低字节拼接）。
     * - 遇到空字符（\u0000）即截止，首尾空白会被 trim 掉。
     */
    fun requestResetSerial(deviceAddr: Int, isTcp: Boolean, onResult: (String?) -> Unit) {
        // The same instruct object is sent and later passed to the analysis, so both sides
        // describe one request.
        val instruct = Instruct.newReadCmd(deviceAddr, FUN_CODE_READ, SERIAL_START_ADDR, SERIAL_REG_COUNT, isTcp)
        Timber.tag(TAG).d("下发读取管理员重置标识(0x47, ${SERIAL_START_ADDR}, $SERIAL_REG_COUNT regs)：$instruct")
        HttpThroughUtil.requestData(instruct, callback = object : SimpleCallback<String> {
            override fun onSuccess(result: String?) {
                Timber.tag(TAG).d("管理员重置标识回包：$result")
                val listener: AnalysisListener = object : AnalysisListener {
                    override fun getResult(parseResult: AnalysisResultBean?) {
                        val data = parseResult?.data as? String
                        // Null is reported when the bean is null, parsing failed, data is not a
                        // String, or the string is empty (for example, when the first reply byte
                        // is zero).
                        if (parseResult == null || !parseResult.success || data.isNullOrEmpty()) {
                            Timber.tag(TAG).w("管理员重置标识解析失败：${parseResult?.failTip}")
                            // A null here looks the same to the caller as the null from onFail, so
                            // parse and transport failures cannot be told apart.
                            onResult.invoke(null)
                            return
                        }
                        onResult.invoke(data)
                    }
                }
                val analysis = SecurityResetSerialAnalysis(instruct, result, listener)
                analysis.startAnalysis()
            }

            override fun onFail(errorMsg: String?, e: Exception?) {
                Timber.tag(TAG).w("管理员重置标识采集失败：$errorMsg")
                onResult.invoke(null)
            }

            override fun onStart() {}
            override fun onfinish() {}
        })
    }

    /**
     * 写入重置验证码（FUNC 0x48，地址 51104，2 个寄存器 = reg[51104..51105]）
     *
     * 验证码转换为 UINT32 写入 2 个寄存器（高 16 位在前），通过透传发送。
     */
    fun requestResetPassword(
        context: Context,
        deviceAddr: Int,
        isTcp: Boolean,
        code: String,
        onResult: (Boolean, String?) -> Unit
    ) {
        // Leading zeros are lost in this conversion, so "000123" is written as 123. Non-digit or
        // negative input stops here without sending anything.
        val value = code.toLongOrNull()
        if (value == null || value < 0) {
            Timber.tag(TAG).w("重置验证码格式错误：$code")
            onResult.invoke(false, context.getString(R.string.验证码格式错误))
            return
        }
        // The value is split into two 16-bit words, high word first. For example, 123456 = 0x1E240
        // gives hi = 1 and lo = 0xE240 = 57920. Bits above 32 are masked away.
        val hi = ((value shr 16) and 0xFFFF).toInt()
        val lo = (value and 0xFFFF).toInt()
        // The start and end registers 51104 and 51105 cover the two registers given by
        // RESET_REG_COUNT.
        val instruct = Instruct.newWriteCmdWithFuncode(
            FUN_CODE_WRITE,
            deviceAddr,
            RESET_START_ADDR,
            RESET_START_ADDR + 1,
            intArrayOf(hi, lo),
            isTcp
        )
        Timber.tag(TAG).d("下发管理员重置密码(0x48, $RESET_START_ADDR, $RESET_REG_COUNT regs)：$instruct value=$value")

        // 透传下发
        HttpThroughUtil.requestData(instruct, callback = object : SimpleCallback<String> {
            override fun onSuccess(s: String?) {
                Timber.tag(TAG).d("管理员重置密码回包：$s")
                val listener: AnalysisListener = object : AnalysisListener {
                    override fun getResult(parseResult: AnalysisResultBean?) {
                        if (parseResult != null && parseResult.success) {
                            Timber.tag(TAG).d("管理员重置密码成功")
                            onResult.invoke(true, null)
                        } else {
                            // "HTTP ERROR" is the fallback when the parser gives no bean or gives
                            // no fail tip.
                            val failTip = parseResult?.failTip ?: "HTTP ERROR"
                            Timber.tag(TAG).w("管理员重置密码失败：$failTip")
                            onResult.invoke(false, failTip)
                        }
                    }
                }
                val analysis = SecurityResetAnalysis(instruct, s, listener)
                analysis.startAnalysis()
            }

            override fun onFail(errorMsg: String?, e: Exception?) {
                // The message prefers the callback's errorMsg, then the exception message, then
                // the fixed "HTTP ERROR" text.
                val msg = errorMsg ?: e?.message ?: "HTTP ERROR"
                Timber.tag(TAG).w("管理员重置密码透传失败：$msg", e)
                onResult.invoke(false, msg)
            }

            override fun onStart() {}
            override fun onfinish() {}
        })
    }
}
