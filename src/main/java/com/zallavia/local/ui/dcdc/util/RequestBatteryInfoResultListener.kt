/*
 * Decides the next step of the battery serial read chain after one block is analysed. Three
 * outcomes are possible. A failure with retries left rereads the same block. A success reports at
 * most one battery and moves to the next pointType. A failure with no retries left ends the chain
 * through getComplete. Each step goes back through DCDCUtil.requestDCDCBatteryInfo, so the chain
 * runs one block at a time.
 */
package com.zallavia.local.ui.dcdc.util

import com.zallavia.local.ui.dcdc.bean.DCDCAddressBean
import com.zallavia.local.ui.dcdc.listener.BatteryListener
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType

/**
 * 电池串号块的解析结果：一块一个电池，排布同 saveBatteryInfo 的写入（寄存器 0-9 串号，11 地址编号，块短于 12 个寄存器时
 * 取块的序号）；读到后接着读下一块，缺块时读取链结束；失败时最多重读 3 次，仍失败则结束
 */
class RequestBatteryInfoResultListener(
    private val cmd: String?,
    private val pointType: Int,
    private val point: BlockPointBean,
    private val batteryListener: BatteryListener?,
    private val util: DCDCUtil,
    private val errorCount: Int
) : AnalysisListener {
    override fun getResult(result: AnalysisResultBean?) {
        // Retries while errorCount is 0, 1 or 2. For example, a first failure resends with 1, and
        // a failure that arrives with errorCount 3 falls to getComplete.
        if (result?.success != true && errorCount < 3) {
            util.requestDCDCBatteryInfo(pointType, batteryListener, errorCount + 1)
        } else if (result?.success == true) {
            val bytes = result.dataBytes ?: ByteArray(0)
            // Uses the first 20 bytes, two per register, and stops at the first zero byte. The
            // bytes are decoded with the platform default charset.
            val sn = String(bytes.take(20).takeWhile { it != 0.toByte() }.toByteArray())
            // Bytes 22 and 23 hold register 11 and need a block of at least 24 bytes. Otherwise
            // the index is counted from MODULE_DCDC_QUERY_DEVICESN_1. For example, that point
            // gives 1 and the next point gives 2.
            val index = if (bytes.size >= 24) ByteUtils.bytes2Int(bytes.copyOfRange(22, 24)) else pointType - PointUIType.MODULE_DCDC_QUERY_DEVICESN_1 + 1
            // An empty serial, such as one whose first byte is zero, is not reported, but the
            // chain still moves on.
            if (sn.isNotEmpty()) {
                batteryListener?.getBatteryInfo(DCDCAddressBean(sn, index))
            }
            // Resets errorCount to 0, so each block gets its own three retries.
            util.requestDCDCBatteryInfo(pointType + 1, batteryListener, 0)
        } else {
            batteryListener?.getComplete()
        }
    }
}
