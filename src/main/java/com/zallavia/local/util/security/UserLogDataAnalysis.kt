/*
 * Parses a user-log response into a list of UserLogBean records stored on the AnalysisResultBean.
 * The first 6 bytes are skipped and the rest is cut into 22-byte records. Each record holds a
 * six-byte timestamp and seven integer fields. Records that are entirely zero are dropped. A
 * payload shorter than 6 bytes marks the bean as failed, while a bad record length only leaves the
 * list empty.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis
import java.text.DecimalFormat
import timber.log.Timber

/**
 * 用户日志解析
 * - 返回数据从第6字节开始，每条记录22字节
 */
internal class UserLogDataAnalysis(
    requestData: String,
    resultData: String?,
    listener: AnalysisListener
) : IAnalysis(requestData, resultData, listener, false) {

    override fun customAnalysis(bean: AnalysisResultBean) {
        // A null payload returns at once and leaves both success and data untouched.
        val dataBytes = bean.dataBytes ?: return
        if (dataBytes.size < 6) {
            bean.success = false
            return
        }
        val logList = arrayListOf<UserLogBean>()
        // The list is attached before the length checks, so an invalid record block still yields
        // an empty list rather than a null data field.
        bean.data = logList
        val recordBytes = ByteUtils.subArray(dataBytes, 6)
        // For example, 50 bytes leave 44 after the header, which gives 2 records, while 49 bytes
        // leave 43, which is rejected.
        if (recordBytes.isEmpty() || recordBytes.size % 22 != 0) {
            Timber.tag("SecurityUserLog").d("用户日志数据长度不合法：${recordBytes.size}")
            return
        }
        val recordCount = recordBytes.size / 22
        val decimalFormat = DecimalFormat("00")
        for (index in 0 until recordCount) {
            // Only the first 22 bytes from this offset are read below.
            val itemBytes = ByteUtils.subArray(recordBytes, index * 22)
            if (itemBytes.size < 22) continue

            val year = itemBytes[0].toInt() and 0xFF
            val month = itemBytes[1].toInt() and 0xFF
            val day = itemBytes[2].toInt() and 0xFF
            val hour = itemBytes[3].toInt() and 0xFF
            val minute = itemBytes[4].toInt() and 0xFF
            val second = itemBytes[5].toInt() and 0xFF
            // The year byte is an offset from 2000, and the "00" format pads each field, so a
            // month byte of 3 prints as "03".
            val dateTime = "${year + 2000}-${decimalFormat.format(month)}-${decimalFormat.format(day)} ${decimalFormat.format(hour)}:${decimalFormat.format(minute)}:${decimalFormat.format(second)}"

            // Layout from byte 6: class (2 bytes), authInfo (4), then type, source, content,
            // result and user id (2 each).
            val eventClass = ByteUtils.bytes2Int(byteArrayOf(itemBytes[6], itemBytes[7]))
            val authInfo = ByteUtils.bytes2Int(
                byteArrayOf(itemBytes[8], itemBytes[9], itemBytes[10], itemBytes[11])
            )
            val eventType = ByteUtils.bytes2Int(byteArrayOf(itemBytes[12], itemBytes[13]))
            val eventSrc = ByteUtils.bytes2Int(byteArrayOf(itemBytes[14], itemBytes[15]))
            val eventContent = ByteUtils.bytes2Int(byteArrayOf(itemBytes[16], itemBytes[17]))
            val eventRes = ByteUtils.bytes2Int(byteArrayOf(itemBytes[18], itemBytes[19]))
            val eventUserId = ByteUtils.bytes2Int(byteArrayOf(itemBytes[20], itemBytes[21]))

            // An all-zero record is treated as an empty slot and is not listed.
            val isAllZero = (year == 0 && month == 0 && day == 0 &&
                hour == 0 && minute == 0 && second == 0 &&
                eventClass == 0 && authInfo == 0 && eventType == 0 &&
                eventSrc == 0 && eventContent == 0 && eventRes == 0 &&
                eventUserId == 0)
            if (isAllZero) continue

            logList.add(
                UserLogBean(
                    eventClass,
                    authInfo,
                    eventType,
                    eventSrc,
                    eventContent,
                    eventRes,
                    eventUserId,
                    dateTime
                )
            )
        }
        Timber.tag("SecurityUserLog").d("解析用户日志记录数：${logList.size}")
    }
}
