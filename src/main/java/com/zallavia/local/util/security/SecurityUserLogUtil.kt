/*
 * Reads the user log kept on the device through pass-through requests, using a register block
 * chosen by the current account role. requestUserLogCount reads one register that holds the count.
 * requestUserLogRecords first writes a query setting (record type, start index, page count). Once
 * that reply parses as success, it waits 1.5 s and then reads the header plus records from the
 * data area. Transport and parse failures are reported as 0 or an empty list, not as an error.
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

object SecurityUserLogUtil {

    private const val FUN_CODE_READ = 0x03
    private const val FUN_CODE_WRITE_CONFIG = 0x10

    /**
     * Used to size the data read: three header registers come first, then eleven registers per
     * record.
     */
    private const val HEADER_REG_COUNT = 3
    private const val RECORD_REG_COUNT = 11

    private const val RECORD_BYTES = 22

    const val RECORD_TYPE_USER_LOG = 3
    const val MAX_PAGE_SIZE = 10

    const val TAG = "SecurityUserLog"


    /**
     * Maps a role to the base of its register block, and a null role uses the same block as USER.
     * Example: OPERATOR gives 14200, so its count is at 14205, its query setting at 14200 and its
     * data at 14213.
     */
    private fun baseAddrOfRole(role: SecurityRole?): Int {
        return when (role) {
            SecurityRole.SUPER_ADMIN  -> 14600
            SecurityRole.SYSTEM_ADMIN -> 14400
            SecurityRole.OPERATOR     -> 14200
            SecurityRole.USER, null   -> 14000
        }
    }


    private fun countAddr(role: SecurityRole?): Int = baseAddrOfRole(role) + 5


    private fun configAddr(role: SecurityRole?): Int = baseAddrOfRole(role)


    private fun dataAddr(role: SecurityRole?): Int = baseAddrOfRole(role) + 13


    /**
     * Reads the log count for the current role. The callback gets the parsed Int, or 0 when the
     * reply does not parse to an Int or the pass-through fails, so a 0 can mean no logs or an
     * error.
     */
    fun requestUserLogCount(onResult: (Int) -> Unit) {
        val deviceAddress = DeviceUtil.getAddress()
        val isTcp = DeviceUtil.isTCP()
        val addr = countAddr(SecurityAccountState.role)
        val cmd = Instruct.newReadCmd(deviceAddress, FUN_CODE_READ, addr, 1, isTcp)
        Timber.tag(TAG).d("下发读取用户日志条数(0x03, $addr, 1)：$cmd")

        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String> {
            override fun onSuccess(response: String?) {
                Timber.tag(TAG).d("读取用户日志条数回包：$response")
                UserLogCountAnalysis(cmd, response, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        val count = result?.data as? Int ?: 0
                        // Warns only when the parse reported failure and left no data. A data
                        // value that is not an Int still maps to 0 without a warning.
                        if (result?.success != true && result?.data == null) {
                            Timber.tag(TAG).w("用户日志条数解析失败：${result?.failTip}")
                        }
                        onResult(count)
                    }
                }).startAnalysis()
            }

            override fun onStart() {}
            override fun onfinish() {}
            override fun onFail(error: String?, e: Exception?) {
                Timber.tag(TAG).w("读取用户日志条数透传失败：$error", e)
                onResult(0)
            }
        })
    }


    /**
     * Fetches a page in two steps. The device first receives the query setting for the range, and
     * the data area is read only after the reply to that setting parses as success.
     */
    fun requestUserLogRecords(startIndex: Int, pageCount: Int, onResult: (List<UserLogBean>) -> Unit) {
        val deviceAddress = DeviceUtil.getAddress()
        val isTcp = DeviceUtil.isTCP()
        val addr = configAddr(SecurityAccountState.role)

        val utilDebug = Instruct(deviceAddress, FUN_CODE_WRITE_CONFIG, addr, 3)
        val cmd = utilDebug.toRecordConfigCmdHexString(
            RECORD_TYPE_USER_LOG,
            startIndex,
            pageCount,
            isTcp
        )
        Timber.tag(TAG).d("下发用户日志查询设置(0x10, $addr, 类别=$RECORD_TYPE_USER_LOG, 索引=$startIndex, 条数=$pageCount)：$cmd")

        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String> {
            override fun onSuccess(response: String?) {
                Timber.tag(TAG).d("用户日志查询设置回包：$response")
                UserLogConfigAnalysis(cmd, response, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        if (result?.success == true) {
                            // Give the device time to prepare the records before reading them
                            ThreadUtils.runOnUiThreadDelayed({
                                // requestUserLogData reads the role and transport again, so the
                                // data block it reads belongs to the role that is current after
                                // the delay.
                                requestUserLogData(startIndex, pageCount, onResult)
                            }, 1500)
                        } else {
                            Timber.tag(TAG).w("用户日志查询设置失败：${result?.failTip}")
                            onResult(emptyList())
                        }
                    }
                }).startAnalysis()
            }

            override fun onStart() {}
            override fun onfinish() {}
            override fun onFail(error: String?, e: Exception?) {
                Timber.tag(TAG).w("用户日志查询设置透传失败：$error", e)
                onResult(emptyList())
            }
        })
    }


    /**
     * Reads the header and pageCount records in one request. Example: pageCount 10 gives 3 + 10 ×
     * 11 = 113 registers, starting at base + 13.
     */
    private fun requestUserLogData(startIndex: Int, pageCount: Int, onResult: (List<UserLogBean>) -> Unit) {
        val deviceAddress = DeviceUtil.getAddress()
        val isTcp = DeviceUtil.isTCP()
        val addr = dataAddr(SecurityAccountState.role)
        val totalRegs = HEADER_REG_COUNT + pageCount * RECORD_REG_COUNT
        val cmd = Instruct.newReadCmd(deviceAddress, FUN_CODE_READ, addr, totalRegs, isTcp)
        Timber.tag(TAG).d("下发读取用户日志数据(0x03, $addr, $totalRegs)：$cmd")

        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String> {
            override fun onSuccess(response: String?) {
                Timber.tag(TAG).d("读取用户日志数据回包：$response")
                UserLogDataAnalysis(cmd, response, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        val list = result?.data as? List<UserLogBean> ?: emptyList()
                        // Logs only when the parse failed and produced no rows. An empty list with
                        // success is a normal empty page and passes through quietly.
                        if (result?.success != true && list.isEmpty()) {
                            Timber.tag(TAG).w("用户日志数据解析失败：${result?.failTip}")
                        }
                        onResult(list)
                    }
                }).startAnalysis()
            }

            override fun onStart() {}
            override fun onfinish() {}
            override fun onFail(error: String?, e: Exception?) {
                Timber.tag(TAG).w("读取用户日志数据透传失败：$error", e)
                onResult(emptyList())
            }
        })
    }
}
