/*
 * Decides whether information security is enabled on a device by reading two register blocks in
 * turn through HttpThroughUtil with function code 0x47: first the version string, then the
 * permission-authentication switches. requestSecurityVersion chains the two reads through nested
 * callbacks, so the switch read is sent only after the version read returns a non-empty string.
 * Each raw response is parsed by SecurityVersionAnalysis into a SecurityVersionData, and
 * isSecurityEnabled turns that data into a SecurityCheckResult. Every path in
 * requestSecurityVersion writes the result into SecurityVersionState before handing it to the
 * caller's callback.
 */
package com.zallavia.local.util.security

import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import timber.log.Timber

/**
 * [INFOSEC] 信息安全版本管理器
 *
 * 功能：
 * 1. 从逆变器采集信息安全版本号（寄存器 51201, 功能码 0x47, 5 寄存器）
 * 2. 从逆变器采集权限认证开关（寄存器 51206, 功能码 0x47, 2 寄存器）
 * 3. 合并逻辑判断，返回信息安全是否启用
 * 4. 更新全局状态 SecurityVersionState
 *
 * 判断规则：
 * - ARM 版本号可解析（如 "V1.1"） → 可能支持信息安全
 * - WIFI 权限认证开关 打开 → 启用信息安全
 */
object SecurityVersionUtil {

    const val TAG = "SecurityVersion"
    const val FUN_CODE = 0x47

    // 信息安全版本寄存器地址和数量
    const val VERSION_START_ADDR = 51201
    /**
     * The version block covers 51201 to 51205 and ends where the switch block starts at 51206, so
     * the two reads cover adjacent registers.
     */
    const val VERSION_REG_COUNT = 5

    // 权限认证开关寄存器地址和数量
    const val SWITCH_START_ADDR = 51206
    const val SWITCH_REG_COUNT = 2

    // APP 支持的信息安全版本号
    const val APP_SECURITY_VERSION_MAJOR = 1
    /**
     * isSecurityEnabled folds this into major*100+minor = 100, and refuses any device version that
     * folds to a larger number.
     */
    const val APP_SECURITY_VERSION_MINOR = 0

    /**
     * 请求信息安全版本
     *
     * 连续下发两条采集指令：
     * 1. 0x47, 51201, 5 — 读取版本号
     * 2. 0x47, 51206, 2 — 读取权限认证开关
     *
     * @param deviceAddr 设备地址
     * @param isTcp 是否为 TCP 连接
     * @param onResult 结果回调，返回完整的 SecurityCheckResult
     */
    fun requestSecurityVersion(
        deviceAddr: Int,
        isTcp: Boolean = false,
        onResult: (SecurityCheckResult) -> Unit
    ) {
        // 第一步：采集版本号
        requestVersion(deviceAddr, isTcp) { versionRaw ->
            if (versionRaw == null) {
                // 版本读取失败 -> 不支持信息安全
                Timber.tag(TAG).w("信息安全版本读取失败")
                // Null means the read or its parse failed. SecurityVersionState is still updated,
                // with an empty version and both switches 0, before the callback fires.
                val result = SecurityCheckResult(
                    enabled = false,
                    state = SecurityState.NOT_SUPPORTED
                )
                SecurityVersionState.updateFromParseResult(
                    SecurityVersionData("", 0, 0), result
                )
                onResult.invoke(result)
                return@requestVersion
            }

            // An empty string skips the switch read entirely. isSecurityEnabled would also report
            // NOT_SUPPORTED for it, but returning here saves the second request.
            if (versionRaw.isEmpty()) {
                // 版本寄存器为空 -> 不支持信息安全
                Timber.tag(TAG).d("信息安全版本为空，不支持信息安全")
                val result = SecurityCheckResult(
                    enabled = false,
                    state = SecurityState.NOT_SUPPORTED
                )
                SecurityVersionState.updateFromParseResult(
                    SecurityVersionData("", 0, 0), result
                )
                onResult.invoke(result)
                return@requestVersion
            }

            // 第二步：采集权限认证开关
            requestSwitches(deviceAddr, isTcp) { switchWifi, switchPc ->
                val data = SecurityVersionData(
                    rawVersion = versionRaw,
                    switchWifi = switchWifi,
                    switchPc = switchPc
                )

                // 第三步：合并逻辑判断
                val checkResult = isSecurityEnabled(data)

                Timber.tag(TAG).d(
                    "安全版本判断结果：" +
                    "enabled=${checkResult.enabled}, " +
                    "state=${checkResult.state}, " +
                    "V${checkResult.versionMajor}.${checkResult.versionMinor}, " +
                    "WIFI开关=$switchWifi, " +
                    "PC开关=$switchPc"
                )

                // 更新全局状态
                SecurityVersionState.updateFromParseResult(data, checkResult)

                // State is written before the caller is notified, so a caller that reads
                // SecurityVersionState inside onResult sees this result.
                onResult.invoke(checkResult)
            }
        }
    }

    /**
     * 请求信息安全版本号（寄存器 51201, 5 寄存器）
     */
    private fun requestVersion(
        deviceAddr: Int,
        isTcp: Boolean,
        onResult: (String?) -> Unit
    ) {
        // Builds the read frame for five registers starting at 51201. isTcp is passed on to
        // Instruct.newReadCmd unchanged.
        val requestData = Instruct.newReadCmd(
            deviceAddr,
            FUN_CODE,
            VERSION_START_ADDR,
            VERSION_REG_COUNT,
            isTcp
        )
        Timber.tag(TAG).d("下发信息安全版本采集(0x47, 51201, 5 regs)：$requestData")
        // Each outcome ends in one onResult call: the parsed string on success, or null on
        // transport or parse failure.
        HttpThroughUtil.requestData(requestData, callback = object :
            SimpleCallback<String> {
            override fun onSuccess(content: String) {
                Timber.tag(TAG).d("信息安全版本回包：$content")
                val analysis = SecurityVersionAnalysis(
                    requestData, content,
                    object : AnalysisListener {
                        override fun getResult(bean: AnalysisResultBean?) {
                            // The same SecurityVersionAnalysis handles both reads, and only
                            // rawVersion is taken from its result here.
                            val data = bean?.data as? SecurityVersionData
                            if (bean?.success == true && data != null) {
                                onResult.invoke(data.rawVersion)
                            } else {
                                Timber.tag(TAG).w("信息安全版本解析失败：${bean?.failTip}")
                                onResult.invoke(null)
                            }
                        }
                    }
                )
                analysis.startAnalysis()
            }

            override fun onFail(msg: String?, e: java.lang.Exception?) {
                Timber.tag(TAG).w("信息安全版本采集失败：$msg")
                onResult.invoke(null)
            }

            // The flow is driven only by onSuccess and onFail, so these lifecycle hooks stay
            // empty.
            override fun onStart() {}
            override fun onfinish() {}
        })
    }

    /**
     * 请求权限认证开关（寄存器 51206, 2 寄存器）
     *
     * 回调 (switchWifi, switchPc)，失败回调 (0, 0)
     */
    private fun requestSwitches(
        deviceAddr: Int,
        isTcp: Boolean,
        onResult: (switchWifi: Int, switchPc: Int) -> Unit
    ) {
        // Uses the same framing as the version read, but reads two registers starting at 51206.
        val requestData = Instruct.newReadCmd(
            deviceAddr,
            FUN_CODE,
            SWITCH_START_ADDR,
            SWITCH_REG_COUNT,
            isTcp
        )
        Timber.tag(TAG).d("下发权限认证开关采集(0x47, 51206, 2 regs)：$requestData")
        HttpThroughUtil.requestData(requestData, callback = object :
            SimpleCallback<String> {
            override fun onSuccess(content: String) {
                Timber.tag(TAG).d("权限认证开关回包：$content")
                val analysis = SecurityVersionAnalysis(
                    requestData, content,
                    object : AnalysisListener {
                        override fun getResult(bean: AnalysisResultBean?) {
                            val data = bean?.data as? SecurityVersionData
                            if (bean?.success == true && data != null) {
                                onResult.invoke(data.switchWifi, data.switchPc)
                            } else {
                                Timber.tag(TAG).w("权限认证开关解析失败：${bean?.failTip}")
                                // A failed switch read reports (0, 0) rather than an error.
                                // Because 0 is not 1, isSecurityEnabled then returns SWITCH_OFF,
                                // not NOT_SUPPORTED.
                                onResult.invoke(0, 0)
                            }
                        }
                    }
                )
                analysis.startAnalysis()
            }

            override fun onFail(msg: String?, e: java.lang.Exception?) {
                Timber.tag(TAG).w("权限认证开关采集失败：$msg")
                onResult.invoke(0, 0)
            }

            override fun onStart() {}
            override fun onfinish() {}
        })
    }

    /**
     * 判断信息安全是否启用（合并逻辑判断）
     *
     * 判断优先级：
     * 1. 版本号为空或无法解析 → 不支持信息安全
     * 2. WIFI 权限认证开关 != 1 → 未开启信息安全
     * 3. ARM 版本高于 APP 支持的版本 → 不启用
     * 4. 全部通过 → 信息安全已启用
     *
     * @param data 已解析的版本数据
     * @return SecurityCheckResult 判断结果
     */
    fun isSecurityEnabled(data: SecurityVersionData): SecurityCheckResult {
        // 不支持信息安全
        if (data.rawVersion.isEmpty()) {
            // The empty check runs before parsing, so a result for empty data never carries
            // version numbers.
            Timber.tag(TAG).d("信息安全版本为空，不支持信息安全")
            return SecurityCheckResult(
                enabled = false,
                state = SecurityState.NOT_SUPPORTED
            )
        }

        // 解析版本号，例如 "V1.1" → major=1, minor=1
        val (major, minor) = parseVersion(data.rawVersion) ?: run {
            // When parseVersion returns null, for example for "1.1" without the V or for "V1", run
            // exits the function with NOT_SUPPORTED and no version numbers.
            Timber.tag(TAG).w("信息安全版本号解析失败：${data.rawVersion}")
            return SecurityCheckResult(
                enabled = false,
                state = SecurityState.NOT_SUPPORTED
            )
        }

        Timber.tag(TAG).d(
            "信息安全版本 ${data.rawVersion}(V$major.$minor)，" +
            "WIFI开关=${data.switchWifi}，PC开关=${data.switchPc}"
        )

        // 判断 WIFI 权限认证开关
        if (data.switchWifi != 1) {
            // Any value other than exactly 1, including the 0 from a failed switch read, counts as
            // off, and the parsed version is still reported. switchPc only appears in the log and
            // never affects the outcome.
            return SecurityCheckResult(
                enabled = false,
                state = SecurityState.SWITCH_OFF,
                versionMajor = major,
                versionMinor = minor
            )
        }

        // 判断 APP 版本是否不低于 ARM 版本
        val currentVersion = major * 100 + minor
        // Both versions are folded into one number for comparison. V1.1 gives 101 against the
        // app's 100 and is refused. V1.0 gives 100 and passes, and V0.9 gives 9 and also passes.
        val requiredVersion = APP_SECURITY_VERSION_MAJOR * 100 + APP_SECURITY_VERSION_MINOR

        if (currentVersion > requiredVersion) {
            Timber.tag(TAG).w(
                "APP信息安全版本($APP_SECURITY_VERSION_MAJOR.$APP_SECURITY_VERSION_MINOR)" +
                "低于ARM版本($major.$minor)，不启用"
            )
            return SecurityCheckResult(
                enabled = false,
                state = SecurityState.APP_VERSION_LOWER,
                versionMajor = major,
                versionMinor = minor
            )
        }

        // 所有检查通过 -> 信息安全已启用
        return SecurityCheckResult(
            enabled = true,
            state = SecurityState.ENABLED,
            versionMajor = major,
            versionMinor = minor
        )
    }

    /**
     * 解析版本号字符串，例如 "V1.1" → Pair(1, 1)
     * 必须以 "V"（不区分大小写）开头
     *
     * @return Pair(major, minor) 或解析失败返回 null
     */
    private fun parseVersion(raw: String): Pair<Int, Int>? {
        // The prefix check ignores case, so "v1.1" parses the same as "V1.1".
        if (!raw.startsWith("V", ignoreCase = true)) return null
        val cleanVersion = raw.substring(1)

        // Only the first two dot-separated parts are used: "V2.3.4" gives (2, 3), while "V1" has a
        // single part and returns null.
        val parts = cleanVersion.split(".")
        if (parts.size < 2) return null

        // Any part that is not a plain integer, such as "1a", makes the whole parse return null.
        val major = parts[0].toIntOrNull() ?: return null
        val minor = parts[1].toIntOrNull() ?: return null

        return Pair(major, minor)
    }
}
