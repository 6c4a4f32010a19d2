/*
 * Reads power-schedule log entries from the device over pass-through requests in three steps: a
 * count read, a config write that names the record type, start index and page size, and a delayed
 * read of the data block. The three addresses all come from one base address picked by the current
 * SecurityAccountState role. The role is read again on every request, so the config write and the
 * later data read each resolve it on their own. Each reply goes to an analysis class, and its
 * listener hands the result to the caller. Every failure path reports 0 or an empty list instead
 * of an error.
 */
package com.zallavia.local.util.security

import com.blankj.utilcode.util.ThreadUtils
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.device.DeviceUtil
import timber.log.Timber

/**
 * 安全策略 - 功率调度日志查询工具。
 *
 * 先以 0x10 功能码写入查询设置，再以 0x03 功能码读取数据。
 *
 * 基准地址按角色区分（见 [baseAddrOfRole]），角色为空时按「用户」组处理。
 *
 * 三组地址：
 * + 日志数量读取地址：baseAddr + 6
 * + 日志数据对象设置地址：baseAddr
 * + 日志数据读取地址：baseAddr + 13
 *
 * 日志类别码（功率调度固定）：[RECORD_TYPE_POWER_SCHEDULE]
 */
object SecurityPowerScheduleLogUtil {

    /** 日志类别码：功率调度（0x04） */
    const val RECORD_TYPE_POWER_SCHEDULE: Int = 0x04

    /** 单次索引最多查询条数 */
    const val MAX_PAGE_SIZE: Int = 10

    private const val FUN_CODE_WRITE_CONFIG = 16
    private const val FUN_CODE_READ = 3
    private const val RECORD_BYTES = 22
    private const val RECORD_REG_COUNT = 11
    private const val HEADER_REG_COUNT = 3

    /**
     * 按角色选定功率调度日志三组地址的基准地址。
     */
    private fun baseAddrOfRole(role: SecurityRole?): Int = when (role) {
        // A null role falls into the user group, so an unset account still reads from base 14000.
        SecurityRole.USER, null -> 14000
        SecurityRole.OPERATOR -> 14200
        SecurityRole.SYSTEM_ADMIN -> 14400
        SecurityRole.SUPER_ADMIN -> 14600
    }

    /**
     * For example, OPERATOR gives base 14200, so the count is read at 14206, the config is written
     * at 14200 and the data is read from 14213.
     */
    private fun countAddr(role: SecurityRole?) = baseAddrOfRole(role) + 6

    private fun configAddr(role: SecurityRole?) = baseAddrOfRole(role)

    private fun dataAddr(role: SecurityRole?) = baseAddrOfRole(role) + 13

    /** TAG - 用于 Timber 日志标记 */
    const val TAG = "SecurityPowerScheduleLog"

    /**
     * 查询功率调度日志总数。
     *
     * 指令：03 功能码 + 日志数量读取地址（+6），读取 1 个寄存器。
     *
     * @param onResult 总条数回调（失败回调 0）
     */
    fun requestPowerScheduleLogCount(onResult: (count: Int) -> Unit) {
        val address = DeviceUtil.getAddress()
        val isTcp = DeviceUtil.isTCP()
        val role = SecurityAccountState.role
        val countAddr = countAddr(role)
        val cmd = Instruct.newReadCmd(address, FUN_CODE_READ, countAddr, 1, isTcp)
        Timber.tag(TAG).d("下发读取功率调度日志条数(0x03, $countAddr, 1)：$cmd")
        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String> {
            override fun onSuccess(response: String?) {
                Timber.tag(TAG).d("读取功率调度日志条数回包：$response")
                PowerScheduleLogCountAnalysis(cmd, response, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        // If data is missing or is not an Int, the total falls back to 0. Callers
                        // therefore cannot tell an empty log from a failed parse.
                        val total = (result?.data as? Int) ?: 0
                        // A failed result that still carries data logs nothing, and its data is
                        // passed on as the total.
                        if (result == null || !result.success) {
                            if (result?.data == null) {
                                Timber.tag(TAG).w("功率调度日志条数解析失败：${result?.failTip}")
                            }
                        }
                        onResult(total)
                    }
                }).startAnalysis()
            }

            override fun onFail(errorMsg: String?, e: Exception?) {
                Timber.tag(TAG).w("读取功率调度日志条数透传失败：$errorMsg", e)
                // A transport failure is reported the same way as an empty log.
                onResult(0)
            }

            override fun onStart() {}
            override fun onfinish() {}
        })
    }

    /**
     * 查询功率调度日志数据（一步式：下发数据索引后延迟读取）。
     *
     * 先下发日志数据对象设置（10 号功能码，含 0x04、startIndex、pageCount），
     * 延迟 1500ms 后读取日志数据（03 号功能码）。
     *
     * @param startIndex 起始数据索引
     * @param pageCount  查询条数，最大 [MAX_PAGE_SIZE]
     * @param onResult   日志列表回调（空=无数据/失败）
     */
    fun requestPowerScheduleLogRecords(
        startIndex: Int,
        pageCount: Int,
        onResult: (List<PowerScheduleLogBean>) -> Unit,
    ) {
        val address = DeviceUtil.getAddress()
        val isTcp = DeviceUtil.isTCP()
        val role = SecurityAccountState.role
        // Only the config write uses the bare base address, and it writes 3 registers: type, start
        // index and count.
        val configAddr = configAddr(role)
        // 日志类别码 0x04，附带起始索引与条数
        val cmd = Instruct(address, FUN_CODE_WRITE_CONFIG, configAddr, 3)
            .toRecordConfigCmdHexString(
                RECORD_TYPE_POWER_SCHEDULE,
                startIndex,
                pageCount,
                isTcp,
            )
        Timber.tag(TAG).d(
            "下发功率调度日志查询设置(0x10, $configAddr, 类别=$RECORD_TYPE_POWER_SCHEDULE, 索引=$startIndex, 条数=$pageCount)：$cmd"
        )
        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String> {
            override fun onSuccess(response: String?) {
                Timber.tag(TAG).d("功率调度日志查询设置回包：$response")
                PowerScheduleLogConfigAnalysis(cmd, response, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        // A rejected or unparsable config stops the sequence here, so the data
                        // read never runs with a stale window.
                        if (result == null || !result.success) {
                            Timber.tag(TAG).w("功率调度日志查询设置失败：${result?.failTip}")
                            onResult(emptyList())
                            return
                        }
                        // 设置成功后延迟 1500ms 再读取数据
                        ThreadUtils.runOnUiThreadDelayed({
                            // This runs on the UI thread 1500 ms after the config is acknowledged.
                            // It passes on the same pageCount so that the read length matches the
                            // window just configured.
                            requestPowerScheduleLogData(startIndex, pageCount, onResult)
                        }, 1500L)
                    }
                }).startAnalysis()
            }

            override fun onFail(errorMsg: String?, e: Exception?) {
                Timber.tag(TAG).w("功率调度日志查询设置透传失败：$errorMsg", e)
                onResult(emptyList())
            }

            override fun onStart() {}
            override fun onfinish() {}
        })
    }

    /**
     * 读取功率调度日志数据（03 号功能码）。
     *
     * 读取长度为 条数 × 11 + 3 个寄存器。
     *
     * @param pageCount 本次请求查询的日志条数（= 设置指令中填入的条数）
     */
    internal fun requestPowerScheduleLogData(
        startIndex: Int,
        pageCount: Int,
        onResult: (List<PowerScheduleLogBean>) -> Unit,
    ) {
        val address = DeviceUtil.getAddress()
        val isTcp = DeviceUtil.isTCP()
        val role = SecurityAccountState.role
        val dataAddr = dataAddr(role)
        // Each record takes 11 registers after a 3-register header. For example, pageCount 10
        // reads 10 × 11 + 3 = 113 registers, and pageCount 1 reads 14.
        val readLen = pageCount * RECORD_REG_COUNT + HEADER_REG_COUNT
        val cmd = Instruct.newReadCmd(address, FUN_CODE_READ, dataAddr, readLen, isTcp)
        Timber.tag(TAG).d("下发读取功率调度日志数据(0x03, $dataAddr, $readLen)：$cmd")
        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String> {
            override fun onSuccess(response: String?) {
                Timber.tag(TAG).d("读取功率调度日志数据回包：$response")
                PowerScheduleLogDataAnalysis(cmd, response, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        // A missing result or data of another type becomes an empty list.
                        val logs = (result?.data as? List<PowerScheduleLogBean>) ?: emptyList()
                        // A failed result that still returned records logs no warning, and those
                        // records are delivered as-is.
                        if (result == null || !result.success) {
                            if (logs.isEmpty()) {
                                Timber.tag(TAG).w("功率调度日志数据解析失败：${result?.failTip}")
                            }
                        }
                        // onResult is called exactly once on every success path, and once more on
                        // the fail path below, so each request produces a single callback.
                        onResult(logs)
                    }
                }).startAnalysis()
            }

            override fun onFail(errorMsg: String?, e: Exception?) {
                Timber.tag(TAG).w("读取功率调度日志数据透传失败：$errorMsg", e)
                onResult(emptyList())
            }

            override fun onStart() {}
            override fun onfinish() {}
        })
    }
}
