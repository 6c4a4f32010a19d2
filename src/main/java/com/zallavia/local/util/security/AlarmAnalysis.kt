/*
 * Turns the reply's data bytes into (alarm id, state) pairs, one per 2-byte word. Each state is 1
 * when bit0 of the word is set and 0 otherwise, and the result is marked successful. Absent or
 * empty data marks it failed.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis

internal class AlarmAnalysis(
    requestData: String,
    resultData: String?,
    listener: AnalysisListener
) : IAnalysis(requestData, resultData, listener) {


    override fun customAnalysis(analysisResultBean: AnalysisResultBean) {
        val dataBytes = analysisResultBean.dataBytes
        if (dataBytes == null || dataBytes.isEmpty()) {
            analysisResultBean.success = false
            return
        }

        // Integer division drops an odd trailing byte, so 5 bytes give 2 alarms.
        val alarmCount = dataBytes.size / 2
        val alarmList = ArrayList<Pair<Int, Int>>(alarmCount)

        for (i in 0 until alarmCount) {
            // Ids run consecutively from 59901 by word position, so the word at byte offset 4
            // becomes alarm 59903.
            val id = i + 59901
            val byteOffset = i * 2
            // 读取 2 字节状态值
            val status = ByteUtils.bytes2Int(byteArrayOf(dataBytes[byteOffset], dataBytes[byteOffset + 1]))

            // bit0 为 1 表示该报警生效
            val isActive = (status and 0x0001) != 0
            alarmList.add(Pair(id, if (isActive) 1 else 0))
        }

        analysisResultBean.data = alarmList
        analysisResultBean.success = true
    }
}
