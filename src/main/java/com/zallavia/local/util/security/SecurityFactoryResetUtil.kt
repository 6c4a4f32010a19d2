/*
 * Sends the two factory-reset requests over HttpThroughUtil: a 0x47 read of a ten-register serial,
 * and a 0x48 write of a numeric verification code split into two registers. Each request builds an
 * Instruct, logs it, and in onSuccess hands the reply to its own analysis class, whose listener
 * turns the result into the caller's callback. Transport failures skip the analysis. requestSerial
 * reports only the serial text or null, while requestFactoryReset reports success or a failure tip
 * and rejects a malformed code before anything is sent.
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
 * 恢复出厂设置相关指令与请求工具。
 *
 * 两条流程：
 * 1. 读取“恢复出厂设置虚拟串号”
 *    - 0x47 读 10 个保持寄存器，起始地址 51252。
 * 2. 下发“恢复出厂设置验证码”
 *    - 0x48 写 2 个寄存器，起始地址 51106。
 *    - 寄存器 51107 = 验证码低 16 位；寄存器 51106 = 验证码高 16 位。
 */
object SecurityFactoryResetUtil {

    const val TAG = "SecurityFactoryReset"

    /**
     * These are the read and write function codes for the commands below; 0x48 equals the 72 used
     * by SecurityAuthSwitchUtil.
     */
    const val FUN_CODE_READ = 0x47
    const val FUN_CODE_WRITE = 0x48

    const val SERIAL_START_ADDR = 51252
    const val SERIAL_REG_COUNT = 10

    const val RESET_START_ADDR = 51106
    const val RESET_REG_COUNT = 2

    const val CODE_MAX_LENGTH = 6

    fun requestSerial(
        deviceAddr: Int,
        isTcp: Boolean,
        onResult: (serial: String?) -> Unit
    ) {
        // The register count 10 is passed here, where the write builder is given an end address
        // instead.
        val instruct = Instruct.newReadCmd(
            deviceAddr,
            FUN_CODE_READ,
            SERIAL_START_ADDR,
            SERIAL_REG_COUNT,
            isTcp
        )
        Timber.tag(TAG).d("下发读取恢复出厂设置虚拟串号(0x47, $SERIAL_START_ADDR, $SERIAL_REG_COUNT regs)：$instruct")
        HttpThroughUtil.requestData(instruct, callback = object : SimpleCallback<String> {
            override fun onStart() {}
            override fun onSuccess(response: String) {
                Timber.tag(TAG).d("恢复出厂设置虚拟串号回包：$response")
                val analysis = FactoryResetSerialAnalysis(
                    instruct,
                    response,
                    object : AnalysisListener {
                        override fun getResult(result: AnalysisResultBean?) {
                            // The serial is accepted only when the analysis succeeds and its data
                            // is a non-empty String; data of any other type yields null.
                            val text = result?.data as? String
                            if (result != null && result.success && !text.isNullOrEmpty()) {
                                onResult(text)
                            } else {
                                Timber.tag(TAG).w("恢复出厂设置虚拟串号解析失败：${result?.failTip}")
                                onResult(null)
                            }
                        }
                    }
                )
                analysis.startAnalysis()
            }

            override fun onfinish() {}
            override fun onFail(error: String?, e: Exception?) {
                // The failure text is only logged, so the caller receives null and cannot tell a
                // transport failure from a parse failure.
                Timber.tag(TAG).w("恢复出厂设置虚拟串号采集失败：$error")
                onResult(null)
            }
        })
    }

    fun requestFactoryReset(
        context: Context,
        deviceAddr: Int,
        isTcp: Boolean,
        code: String,
        onResult: (success: Boolean, failTip: String?) -> Unit
    ) {
        // Leading zeros parse away, so "001234" and "1234" send the same value.
        val value = code.toLongOrNull()
        if (value == null || value < 0L) {
            Timber.tag(TAG).w("恢复出厂设置验证码格式错误：$code")
            // Context is used only to load this localized message, and the early return means no
            // command is sent.
            onResult(false, context.getString(R.string.验证码格式错误))
            return
        }
        // Example: code 123456 = 0x0001E240 gives high 0x0001 and low 0xE240. Bits above 31 are
        // dropped, so values past 0xFFFFFFFF wrap.
        val highRegister = ((value ushr 16) and 0xFFFF).toInt()
        val lowRegister = (value and 0xFFFF).toInt()
        // The values go high first, so the high word lands in 51106 and the low word in 51107,
        // which is the inclusive end address.
        val instruct = Instruct.newWriteCmdWithFuncode(
            FUN_CODE_WRITE,
            deviceAddr,
            RESET_START_ADDR,
            RESET_START_ADDR + RESET_REG_COUNT - 1,
            intArrayOf(highRegister, lowRegister),
            isTcp
        )
        Timber.tag(TAG).d("下发恢复出厂设置验证码(0x48, $RESET_START_ADDR, $RESET_REG_COUNT regs)：$instruct value=$value")
        HttpThroughUtil.requestData(instruct, callback = object : SimpleCallback<String> {
            override fun onStart() {}
            override fun onSuccess(response: String) {
                Timber.tag(TAG).d("恢复出厂设置验证码回包：$response")
                val analysis = FactoryResetSubmitAnalysis(
                    instruct,
                    response,
                    object : AnalysisListener {
                        override fun getResult(result: AnalysisResultBean?) {
                            if (result != null && result.success) {
                                Timber.tag(TAG).d("恢复出厂设置验证码下发成功")
                                onResult(true, null)
                            } else {
                                // A null analysis result is reported as "HTTP ERROR", the same tip
                                // used when a transport failure has no message.
                                val tip = result?.failTip ?: "HTTP ERROR"
                                Timber.tag(TAG).w("恢复出厂设置验证码下发失败：$tip")
                                onResult(false, tip)
                            }
                        }
                    }
                )
                analysis.startAnalysis()
            }

            override fun onfinish() {}
            override fun onFail(error: String?, e: Exception?) {
                // The error text is preferred over the exception message, with "HTTP ERROR" as the
                // fallback.
                val msg = error ?: e?.message ?: "HTTP ERROR"
                Timber.tag(TAG).w("恢复出厂设置验证码透传失败：$msg", e)
                onResult(false, msg)
            }
        })
    }
}
