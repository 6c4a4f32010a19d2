/*
 * Splits the reply bytes into 16-bit registers and builds a status bean from them.
 */
package com.zallavia.local.util.analysis.bean

import com.zallavia.local.ui.upgradebluetooth.bean.BluetoothStatusBean
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean

/**
 * 蓝牙升级状态（13590 起）：首个寄存器为状态，其后为包编号
 */
class AnalysisBluetoothStatusType(requestData: String?, resultData: String?, listener: AnalysisListener?) :
    IAnalysis(requestData, resultData, listener) {
    override fun customAnalysis(bean: AnalysisResultBean) {
        val bytes = bean.dataBytes ?: return
        // Two bytes per register, big-endian; an odd last byte is ignored.
        val regs = IntArray(bytes.size / 2) { ByteUtils.bytes2Int(ByteUtils.subArray(bytes, it * 2, 2)) }
        // Without a full register, success stays false.
        if (regs.isEmpty()) return
        // With only one register, the package list is empty.
        bean.data = BluetoothStatusBean(regs[0], regs.copyOfRange(1, regs.size))
        bean.success = true
    }
}
