/*
 * Decodes a history-record reply after IAnalysis has checked it and cut out the payload. A 6-byte
 * header gives the type, start index and length, and the rest is split into 12-byte records. Each
 * record's 2-byte code is looked up through ProtocolUtil, using the type and screenType of
 * recordCountBean. The matching point then decides how the record's 4-byte value becomes display
 * text. The RecordInfoBean goes onto bean.data before any record is read, and its list fills in
 * place.
 */
package com.zallavia.local.util.analysis.bean

import com.blankj.utilcode.util.TimeUtils
import com.zallavia.local.ui.localhistory.bean.RecordIndexBean
import com.zallavia.local.ui.localhistory.util.history.bean.RecordBean
import com.zallavia.local.ui.localhistory.util.history.bean.RecordInfoBean
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.RegType
import timber.log.Timber
import java.text.DecimalFormat
import java.util.Arrays
import java.util.Locale

class HistoryDataType(
    val recordCountBean: RecordIndexBean,
    requestData: String?,
    resultData: String?,
    listener: AnalysisListener?
) : IAnalysis(requestData, resultData, listener) {
    /**
     * A payload under 6 bytes makes arraycopy throw; IAnalysis.filterResult catches the exception
     * and the listener receives null.
     */
    override fun customAnalysis(bean: AnalysisResultBean) {
        val dataBytes = bean.dataBytes ?: return
        val type = ByteArray(2)
        val index = ByteArray(2)
        val length = ByteArray(2)
        System.arraycopy(dataBytes, 0, type, 0, 2)
        System.arraycopy(dataBytes, 2, index, 0, 2)
        System.arraycopy(dataBytes, 4, length, 0, 2)

        val recordInfoBean = RecordInfoBean()
        val typeInt = ByteUtils.bytes2Int(type)
        val indexInt = ByteUtils.bytes2Int(index)
        val lengthInt = ByteUtils.bytes2Int(length)
        Timber.tag("History_Data").d("类型：$typeInt;开始：$indexInt；长度：$lengthInt")

        val data = ByteUtils.subArray(dataBytes, 6)
        val recordBeanList = mutableListOf<RecordBean>()

        recordInfoBean.type = typeInt
        recordInfoBean.index = indexInt
        recordInfoBean.length = lengthInt
        recordInfoBean.records = recordBeanList
        // Set before the size check, so a payload of bad size still returns the header values with
        // an empty record list.
        bean.data = recordInfoBean

        // A record is six date bytes, a 2-byte point code and a 4-byte value; one partial record
        // rejects the whole batch, while an empty payload gives zero records.
        if (data.size % 12 != 0) {
            Timber.tag("History_Data").d("不合理的记录：${Arrays.toString(data)}")
            return
        }
        val count = data.size / 12
        for (i in 0 until count) {
            val subData = ByteUtils.subArray(data, i * 12)
            val dateArray = IntArray(6)
            for (j in dateArray.indices) {
                val array = ByteArray(4)
                // Each date byte sits in the last slot of an otherwise zero 4-byte array; the
                // fields run year, month, day, hour, minute, second.
                array[3] = subData[j]
                dateArray[j] = ByteUtils.bytes2Int(array)
            }
            val df = DecimalFormat("00")
            // The year is an offset from 2000 and the other fields are padded to two digits, so a
            // month byte of 3 prints as 03.
            val date =
                (2000 + dateArray[0]).toString() + "-" + df.format(dateArray[1]) + "-" + df.format(
                    dateArray[2]
                ) + " " + df.format(dateArray[3]) + ":" + df.format(dateArray[4]) + ":" + df.format(
                    dateArray[5]
                )

            var code = ByteArray(2)
            code[0] = subData[6]
            code[1] = subData[7]
            var key = ByteUtils.bytes2Int(code)
            val protocolRecordPointFromCode = ProtocolUtil.getProtocolRecordPointFromCode(
                recordCountBean.type,
                recordCountBean.screenType,
                key
            )

            // With no protocol point, the numeric code is used as the name and the raw value as
            // both the text and the number.
            if (protocolRecordPointFromCode == null) {
                var valueInt = ByteArray(4)
                valueInt[0] = subData[8]
                valueInt[1] = subData[9]
                valueInt[2] = subData[10]
                valueInt[3] = subData[11]
                var valueIntInt = ByteUtils.bytes2Int(valueInt)

                var recordBean = RecordBean(key, date, key.toString(), valueIntInt.toString(), valueIntInt)

                //未知类型，直接显示
                recordBeanList.add(recordBean)

            } else {
                var valueInt = ByteArray(4)
                valueInt[0] = subData[8]
                valueInt[1] = subData[9]
                valueInt[2] = subData[10]
                valueInt[3] = subData[11]
                var value: Int
                var valueUI: String

                // Bool and status values show the selections label for their decimal string, or an
                // empty string when the map is missing or has no match.
                if (protocolRecordPointFromCode.regType == RegType.TYPE_BOOL ||
                    protocolRecordPointFromCode.regType == RegType.TYPE_STATUS
                ) {
                    value = ByteUtils.bytes2Int(valueInt)
                    val selections = protocolRecordPointFromCode.selections
                    valueUI = selections?.get("" + value) ?: ""
                } else {
                    value = if (protocolRecordPointFromCode.regType == RegType.TYPE_UNSIGN_16) {
                        ByteUtils.bytes2SignedInt(valueInt)
                    } else {
                        ByteUtils.bytes2Int(valueInt)
                    }

                    // For the system-time point, the value is taken as epoch seconds.
                    valueUI = if (PointUIType.USERLOGER_SYSTEM_TIME == protocolRecordPointFromCode.userDefined2) {
                        // The value is widened to Long before multiplying, so the millisecond
                        // value cannot overflow Int.
                        TimeUtils.millis2String(value.toLong() * 1000L)
                    } else if (protocolRecordPointFromCode.ratio > 0) {
                        var selections = protocolRecordPointFromCode.selections
                        // With a ratio of exactly 1.0, a value listed in selections shows its
                        // label instead of a number.
                        if (protocolRecordPointFromCode.ratio == 1.0 && selections != null && selections.containsKey(
                                "" + value
                            )
                        ) {
                            selections["" + value] ?: ""
                        } else {
                            val scaledValue = value * protocolRecordPointFromCode.ratio
                            // Decimal places follow the ratio: 1.0 gives none, 0.1 one, 0.01 two,
                            // 0.001 three, and any other ratio two. For example, raw 235 with
                            // ratio 0.1 shows as 23.5, a space and the unit.
                            val format = if (protocolRecordPointFromCode.ratio == 1.0) {
                                "%.0f"
                            } else if (protocolRecordPointFromCode.ratio == 0.1) {
                                "%.1f"
                            } else if (protocolRecordPointFromCode.ratio == 0.01) {
                                "%.2f"
                            } else if (protocolRecordPointFromCode.ratio == 0.001) {
                                "%.3f"
                            } else {
                                "%.2f"
                            }
                            // Locale.ENGLISH keeps a dot as the decimal separator whatever the
                            // device locale.
                            String.format(Locale.ENGLISH, format, scaledValue) + " " + protocolRecordPointFromCode.unit
                        }

                    } else {
                        // A ratio of zero or less shows the raw integer with its unit.
                        value.toString() + " " + protocolRecordPointFromCode.unit
                    }
                }
                // value keeps the unscaled integer; the point's remark, or an empty string, is the
                // name.
                var recordBean = RecordBean(
                    key,
                    date,
                    protocolRecordPointFromCode.remark ?: "",
                    valueUI,
                    value
                )

                recordBeanList.add(recordBean)
            }


        }

    }
}
