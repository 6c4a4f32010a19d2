/*
 * Reads a device's operation audit log over a pass-through request channel, choosing register
 * addresses from the current SecurityAccountState.role. Reading the total count is a single 0x03
 * read of one register. Reading records takes two steps: a 0x10 write of record type, start index
 * and page count to the role's config area, then, 1.5 s after a successful reply, a 0x03 read of
 * the data area. In the code shown, transport and parse failures are reported through the same
 * callback as 0 or an empty list.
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
 * description 高级安全——操作审计日志查询工具。
 *
 * 查询链路：先写入查询参数 → 成功则延迟读取当前页日志数据（由 Analysis 直接解出 [AuditLogBean] 列表）。
 * 另可单独读取总条数。
 *
 * 分页参数合并写入本功能的配置寄存器区：
 * 1. 记录类别：5（操作审计日志）。
 * 2. 起始索引：要读取的第一条日志的下标。
 * 3. 读取数量：本次读取的条数（最大 **10**）。
 *
 * 不同角色下各区段基地址不同：
 * | 角色 | 总条数 | 配置 | 数据 |
 * |------|--------|------|------|
 * | User/Default | 14007 | 14000 | 14013 |
 * | Operator | 14207 | 14200 | 14213 |
 * | System Admin | 14407 | 14400 | 14413 |
 * | Super Admin | 14607 | 14600 | 14613 |
 *
 * 总条数使用**读功能码 0x03**，配置与数据寄存器区操作使用 **0x10 / 0x03**。
 */
object SecurityAuditLogUtil {
    /**
     * Tag shared by every Timber log line in this object.
     */
    const val TAG = "SecurityAuditLog"

    /** 每页最多读取条数。 */
    const val MAX_PAGE_SIZE = 10

    /** 记录类别：操作审计日志 = 5。 */
    const val RECORD_TYPE_AUDIT = 5

    /** 数据区头部长度：3 个寄存器。 */
    private const val HEADER_REG_COUNT = 3

    /** 单条审计日志记录长度（字节）：共 22 字节 = 11 个寄存器。 */
    private const val RECORD_REG_COUNT = 11
    /**
     * Equals RECORD_REG_COUNT × 2, because each register holds two bytes.
     */
    private const val RECORD_BYTES = 22

    private const val FUN_CODE_READ = 0x03
    private const val FUN_CODE_WRITE_CONFIG = 0x10

    /**
     * Every other address is an offset from this base. For example, OPERATOR gives count 14207,
     * config 14200 and data 14213.
     */
    private fun baseAddrOfRole(role: SecurityRole?): Int = when (role) {
        SecurityRole.OPERATOR -> 14200
        SecurityRole.SYSTEM_ADMIN -> 14400
        SecurityRole.SUPER_ADMIN -> 14600
        // A null role uses the same 14000 base as USER.
        null, SecurityRole.USER -> 14000
    }

    /** 总条数寄存器（Offset 7，单寄存器，U16）。 */
    private fun countAddr(role: SecurityRole?) = baseAddrOfRole(role) + 7

    /** 配置区寄存器起始地址（即角色基地址）。 */
    private fun configAddr(role: SecurityRole?) = baseAddrOfRole(role)

    /** 数据寄存器起始地址（Offset 13）。 */
    private fun dataAddr(role: SecurityRole?) = baseAddrOfRole(role) + 13

    /**
     * 读取当前角色下的审计日志总条数（单位：条）。
     *
     * @param onResult 总条数；失败时回传 0。
     */
    fun requestAuditLogCount(onResult: (Int) -> Unit) {
        val addr = DeviceUtil.getAddress()
        val isTCP = DeviceUtil.isTCP()
        val cntAddr = countAddr(SecurityAccountState.role)
        // The total is a single U16 register, so the read length is 1.
        val instruct = Instruct.newReadCmd(addr, FUN_CODE_READ, cntAddr, 1, isTCP)
        Timber.tag(TAG).d("下发读取审计日志条数(0x03, $cntAddr, 1)：$instruct")

        HttpThroughUtil.requestData(instruct, callback = object : SimpleCallback<String> {
            override fun onStart() = Unit
            override fun onfinish() = Unit

            override fun onSuccess(response: String?) {
                Timber.tag(TAG).d("读取审计日志条数回包：$response")
                AuditLogCountAnalysis(instruct, response, object : AnalysisListener {
                    override fun getResult(bean: AnalysisResultBean?) {
                        // Non-Int or missing data becomes 0, so a parse failure looks the same to
                        // the caller as an empty log.
                        val count = (bean?.data as? Int) ?: 0
                        // The warning is logged only when there is neither success nor data. A
                        // non-success bean that still carries data passes its count through
                        // without a log line.
                        if (bean?.success != true && bean?.data == null) {
                            Timber.tag(TAG).w("审计日志条数解析失败：${bean?.failTip}")
                        }
                        onResult(count)
                    }
                }).startAnalysis()
            }

            override fun onFail(error: String?, e: Exception?) {
                Timber.tag(TAG).w("读取审计日志条数透传失败：$error", e)
                // A transport failure also reports 0 rather than an error.
                onResult(0)
            }
        })
    }

    /**
     * 分页查询审计日志，得到结构化日志列表后在 [onResult] 回调。
     *
     * 1. 先写入查询参数（记录类别=5 + 起始索引 + 读取数量）。
     * 2. 成功后延迟 1.5 秒再读数据寄存器。
     * 3. [AuditLogDataAnalysis] 直接从返回报文解出日志列表。
     *
     * @param startIndex 要读取的第一条日志下标。
     * @param pageCount 本次读取条数（最大 [MAX_PAGE_SIZE]）。
     */
    fun requestAuditLogRecords(
        startIndex: Int,
        pageCount: Int,
        onResult: (List<AuditLogBean>) -> Unit,
    ) {
        val addr = DeviceUtil.getAddress()
        val isTCP = DeviceUtil.isTCP()
        val cfgAddr = configAddr(SecurityAccountState.role)

        // Writes three registers starting at the config base, which hold the record type, start
        // index and page count.
        val instruct = Instruct(addr, FUN_CODE_WRITE_CONFIG, cfgAddr, HEADER_REG_COUNT)
            .toRecordConfigCmdHexString(RECORD_TYPE_AUDIT, startIndex, pageCount, isTCP)
        Timber.tag(TAG).d("下发审计日志查询设置(0x10, $cfgAddr, 类别=$RECORD_TYPE_AUDIT, 索引=$startIndex, 条数=$pageCount)：$instruct")

        HttpThroughUtil.requestData(instruct, callback = object : SimpleCallback<String> {
            override fun onStart() = Unit
            override fun onfinish() = Unit

            override fun onSuccess(response: String?) {
                Timber.tag(TAG).d("审计日志查询设置回包：$response")
                AuditLogConfigAnalysis(instruct, response, object : AnalysisListener {
                    override fun getResult(bean: AnalysisResultBean?) {
                        if (bean?.success == true) {
                            // The data read starts only after the config write is confirmed, and
                            // waits 1500 ms on the UI thread. It reuses the same startIndex and
                            // pageCount, so the length it reads matches the page that was just
                            // configured.
                            ThreadUtils.runOnUiThreadDelayed({
                                requestAuditLogData(startIndex, pageCount, onResult)
                            }, 1500L)
                        } else {
                            Timber.tag(TAG).w("审计日志查询设置失败：${bean?.failTip}")
                            // When the config write fails, the data area is never read.
                            onResult(emptyList())
                        }
                    }
                }).startAnalysis()
            }

            override fun onFail(error: String?, e: Exception?) {
                Timber.tag(TAG).w("审计日志查询设置透传失败：$error", e)
                onResult(emptyList())
            }
        })
    }

    private fun requestAuditLogData(
        startIndex: Int,
        pageCount: Int,
        onResult: (List<AuditLogBean>) -> Unit,
    ) {
        val addr = DeviceUtil.getAddress()
        val isTCP = DeviceUtil.isTCP()
        val datAddr = dataAddr(SecurityAccountState.role)
        // 读取寄存器数 = 3(头部) + 条数×11(每条日志记录)
        val regCount = HEADER_REG_COUNT + pageCount * RECORD_REG_COUNT
        val instruct = Instruct.newReadCmd(addr, FUN_CODE_READ, datAddr, regCount, isTCP)
        Timber.tag(TAG).d("下发读取审计日志数据(0x03, $datAddr, $regCount)：$instruct")

        HttpThroughUtil.requestData(instruct, callback = object : SimpleCallback<String> {
            override fun onStart() = Unit
            override fun onfinish() = Unit

            override fun onSuccess(response: String?) {
                Timber.tag(TAG).d("读取审计日志数据回包：$response")
                AuditLogDataAnalysis(instruct, response, object : AnalysisListener {
                    override fun getResult(bean: AnalysisResultBean?) {
                        // The cast checks only the List type, not its elements. Data that is not a
                        // List gives an empty list.
                        val list = (bean?.data as? List<AuditLogBean>) ?: emptyList()
                        if (bean?.success != true && list.isEmpty()) {
                            Timber.tag(TAG).w("审计日志数据解析失败：${bean?.failTip}")
                        }
                        onResult(list)
                    }
                }).startAnalysis()
            }

            override fun onFail(error: String?, e: Exception?) {
                Timber.tag(TAG).w("读取审计日志数据透传失败：$error", e)
                // A failed data read yields an empty list, the same result as a config failure.
                onResult(emptyList())
            }
        })
    }
}
