/*
 * Parses an audit-log reply into a list of AuditLogBean records. A 6-byte header comes first,
 * followed by fixed 22-byte records laid out as AuditLogBean's table describes. Records whose
 * bytes are all zero are skipped. The count of kept records is logged.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis
import java.text.DecimalFormat
import timber.log.Timber

internal class AuditLogDataAnalysis(
    requestData: String,
    resultData: String?,
    listener: AnalysisListener
) : IAnalysis(requestData, resultData, listener) {


    override fun customAnalysis(analysisResultBean: AnalysisResultBean) {
        val dataBytes = analysisResultBean.dataBytes ?: return
        if (dataBytes.size < 6) {
            analysisResultBean.success = false
            return
        }

        val logs = ArrayList<AuditLogBean>()
        // The list is attached before the length checks. A body with a bad length therefore still
        // leaves an empty list as data rather than nothing.
        analysisResultBean.data = logs

        // 跳过前 6 个字节，其余为 22 字节一条的日志记录
        val body = ByteUtils.subArray(dataBytes, 6)
        // The body must be non-empty and a whole number of records. For example, 66 bytes give 3
        // records, while 60 bytes are rejected outright.
        if (body.size == 0 || body.size % 22 != 0) {
            Timber.tag("SecurityAuditLog").d("审计日志数据长度不合法：${body.size}")
            return
        }

        val actualCount = body.size / 22
        val df = DecimalFormat("00")


        for (i in 0 until actualCount) {
            // subArray returns the tail from this record's offset; only its first 22 bytes are
            // read below.
            val itemBytes = ByteUtils.subArray(body, i * 22)
            if (itemBytes.size < 22) {
                continue
            }

            // 解析时间
            val year = (itemBytes[0].toInt() and 0xFF) + 2000
            val month = itemBytes[1].toInt() and 0xFF
            val day = itemBytes[2].toInt() and 0xFF
            val hour = itemBytes[3].toInt() and 0xFF
            val minute = itemBytes[4].toInt() and 0xFF
            val second = itemBytes[5].toInt() and 0xFF
            // The time reads year-MM-dd HH:mm:ss, with each field below the year zero-padded to
            // two digits by the "00" DecimalFormat, so month 3 and minute 7 appear as "03" and
            // "07".
            val timeStr = "${year}-${df.format(month)}-${df.format(day)} ${
                df.format(
                    hour
                )
            }:${df.format(minute)}:${df.format(second)}"

            val code = ByteUtils.bytes2Int(byteArrayOf(itemBytes[6], itemBytes[7]))
            val value = ByteUtils.bytes2Int(byteArrayOf(itemBytes[8], itemBytes[9], itemBytes[10], itemBytes[11]))
            val eventRes = ByteUtils.bytes2Int(byteArrayOf(itemBytes[12], itemBytes[13]))
            val eventSrc = ByteUtils.bytes2Int(byteArrayOf(itemBytes[14], itemBytes[15]))
            val eventUserId = ByteUtils.bytes2Int(byteArrayOf(itemBytes[16], itemBytes[17]))

            val eventType = ByteUtils.bytes2Int(byteArrayOf(itemBytes[18], itemBytes[19]))
            val eventClass = ByteUtils.bytes2Int(byteArrayOf(itemBytes[20], itemBytes[21]))

            // 过滤掉所有字段都是 0 的日志（空日志条目）
            val isEmpty = (year - 2000 == 0) && month == 0 && day == 0 &&
                    hour == 0 && minute == 0 && second == 0 &&
                    code == 0 && value == 0 && eventRes == 0 &&
                    eventSrc == 0 && eventUserId == 0 && eventType == 0 && eventClass == 0

            if (!isEmpty) {
                logs.add(
                    AuditLogBean(
                        code, value, eventRes, eventSrc, eventUserId, eventType, eventClass,
                        timeStr
                    )
                )
            }
        }

        Timber.tag("SecurityAuditLog").d("解析审计日志记录数：${logs.size}")
    }
}
