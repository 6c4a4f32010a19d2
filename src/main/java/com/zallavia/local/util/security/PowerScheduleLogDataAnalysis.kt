/*
 * Decodes a power schedule log data reply into a list of PowerScheduleLogBean. The bytes
 * ByteUtils.subArray returns from offset 6 must form a whole number of 22-byte records. Each
 * record yields a time string and seven integer fields, and records that are entirely zero are
 * skipped. The list is placed in bean.data before it is filled, so the later early exit still
 * leaves a list there.
 */
package com.zallavia.local.util.security

import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.IAnalysis
import java.text.DecimalFormat
import timber.log.Timber

/**
 * 功率调度日志数据解析类
 */
internal class PowerScheduleLogDataAnalysis(
    requestData: String,
    resultData: String?,
    listener: AnalysisListener,
) : IAnalysis(requestData, resultData, listener) {

    override fun customAnalysis(bean: AnalysisResultBean) {
        val dataBytes = bean.dataBytes ?: return
        if (dataBytes.size < 6) {
            bean.success = false
            return
        }

        val list = mutableListOf<PowerScheduleLogBean>()
        // Attached first so that a bad record length still yields an empty list rather than no
        // data; success is not changed on that path.
        bean.data = list

        val realData = ByteUtils.subArray(dataBytes, 6)!!
        // For example, 44 bytes give two records at offsets 0 and 22, while 43 bytes or none
        // reject the whole reply.
        if (realData.isEmpty() || realData.size % 22 != 0) {
            Timber.tag("SecurityPowerScheduleLog")
                .d("功率调度日志数据长度不合法：${realData.size}")
            return
        }

        val recordNum = realData.size / 22
        val df = DecimalFormat("00")

        for (i in 0 until recordNum) {
            val baseIndex = i * 22
            val recordBytes = ByteUtils.subArray(realData, baseIndex)
            // Guards against a slice shorter than a full record, since the reads below use indexes
            // 0 through 21.
            if (recordBytes.size < 22) continue

            // 年份为相对 2000 年的偏移
            val year  = (recordBytes[0].toInt() and 0xFF)
            val month = (recordBytes[1].toInt() and 0xFF)
            val day   = (recordBytes[2].toInt() and 0xFF)
            val hour  = (recordBytes[3].toInt() and 0xFF)
            val minute = (recordBytes[4].toInt() and 0xFF)
            val second = (recordBytes[5].toInt() and 0xFF)

            // DecimalFormat("00") zero-pads each part, so month 3 prints as "03"; values above 99
            // keep all their digits.
            val timeStr = "${year + 2000}-${df.format(month)}-${df.format(day)} " +
                    "${df.format(hour)}:${df.format(minute)}:${df.format(second)}"

            // After the six time bytes come code in bytes 6-7 and value in 8-11, then eventRes,
            // eventSrc, eventUserId, eventType and eventClass in two bytes each, up to byte 21.
            val code = ByteUtils.bytes2Int(byteArrayOf(recordBytes[6], recordBytes[7]))
            val value = ByteUtils.bytes2Int(
                byteArrayOf(recordBytes[8], recordBytes[9], recordBytes[10], recordBytes[11])
            )
            val eventRes = ByteUtils.bytes2Int(byteArrayOf(recordBytes[12], recordBytes[13]))
            val eventSrc = ByteUtils.bytes2Int(byteArrayOf(recordBytes[14], recordBytes[15]))
            val eventUserId = ByteUtils.bytes2Int(byteArrayOf(recordBytes[16], recordBytes[17]))
            val eventType = ByteUtils.bytes2Int(byteArrayOf(recordBytes[18], recordBytes[19]))
            val eventClass = ByteUtils.bytes2Int(byteArrayOf(recordBytes[20], recordBytes[21]))

            // A record counts as empty only when every time byte and every field is zero; a single
            // nonzero field keeps it.
            val isValid = !(
                year == 0 && month == 0 && day == 0 &&
                        hour == 0 && minute == 0 && second == 0 &&
                        code == 0 && value == 0 &&
                        eventRes == 0 && eventSrc == 0 &&
                        eventUserId == 0 && eventType == 0 && eventClass == 0
                    )

            if (isValid) {
                list.add(
                    PowerScheduleLogBean(
                        code = code,
                        value = value,
                        eventRes = eventRes,
                        eventSrc = eventSrc,
                        eventUserId = eventUserId,
                        eventType = eventType,
                        eventClass = eventClass,
                        time = timeStr
                    )
                )
            }
        }

        Timber.tag("SecurityPowerScheduleLog").d("解析功率调度日志记录数：${list.size}")
    }
}
