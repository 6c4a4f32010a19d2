/*
 * Parses a monthly electricity reply into an ElectricInfoBean. The reply starts with an optional
 * 2-byte extra value, then 2-byte year and month fields. The remaining bytes are walked register
 * by register, and the point at each address is looked up in the protocol by blockPoint's function
 * code and module. Each point that is read gets its value set as its register type demands and is
 * collected in order. Positions with no point or an unhandled type are skipped two bytes at a
 * time.
 */
package com.zallavia.local.util.analysis.bean

import android.text.TextUtils
import com.zallavia.local.ui.electricinfo.bean.ElectricInfoBean
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.RegType
import com.zallavia.local.util.protocol.analysis.bean.YCPointBean
import timber.log.Timber

/**
 * 月总尖峰平谷
 *
 * ————————————————————————————————
 * 注意：这里想兼容一种分时规则后没有各时刻的电量；
 * 可以通过在基本信息定义扩展字段：
 *  <user_defined2>ELECTRICITY_TYPE_0</user_defined2>
 *  之后在协议里设置该字段
 * ————————————————————————————————
 */
class AnalysisElectricMonthType(
    val blockPoint: BlockPointBean,
    requestData: String?,
    resultData: String?,
    listener: AnalysisListener?) : IAnalysis(requestData, resultData, listener) {
    override fun customAnalysis(data: AnalysisResultBean) {
        // 先读取协议里有没有自定义扩展电量，没有为0否则为2
        val points = ProtocolUtil.getProtocolPointsFromUserDefined2(PointUIType.ELECTRICITY_TYPE)
        // The header gains 2 leading bytes only when the protocol's ELECTRICITY_TYPE points carry
        // a non-empty user-defined-1 field.
        val extraLength = if (TextUtils.isEmpty(ProtocolUtil.getUserDefined1FromPoints(points))) 0 else 2

        val bytes1 = ByteArray(2) // extraLength长度时表示剩余扩展电量
        val bytes2 = ByteArray(2) // extraLength后表示年份
        val bytes3 = ByteArray(2) // extraLength后表示月份
        if(extraLength > 0){
            System.arraycopy(data.dataBytes, 0, bytes1, 0, 2)
        }
        System.arraycopy(data.dataBytes, extraLength, bytes2, 0, 2)
        System.arraycopy(data.dataBytes, extraLength + 2, bytes3, 0, 2)

        var year = ByteUtils.bytes2Int(bytes2)
        var month = ByteUtils.bytes2Int(bytes3)
        // A value of -1 marks that no extra value was sent.
        var extraElectric = if(extraLength > 0) ByteUtils.bytes2Int(bytes1) else -1

        // Point data begins after the header: at byte 4 without the extra field, or at byte 6 with
        // it.
        val timeDataBytes = ByteUtils.subArray(data.dataBytes!!, extraLength + 4)
        val monthElectrics = mutableListOf<PointBean>()

        // Register addresses count 2-byte words, so the header is skipped by its byte length
        // halved: addr+2 with no extra field, addr+3 with it. start and offset must advance
        // together, one register per 2 bytes, or later lookups hit the wrong points.
        var start = blockPoint.addr.toDouble() + (extraLength + 4) / 2

        var offset = 0
        while (offset < timeDataBytes.size) {
            val model_list = ProtocolUtil.getProtocolPointsByFuncode(start, blockPoint.funcode, blockPoint.module)
            // A gap in the protocol's point table still consumes one register, so later points
            // stay aligned with their bytes.
            if (model_list.isEmpty()) {
                Timber.tag("Electric_Data").d(":月数据: 没找到点位：${start}")
                offset += 2
                start++
                continue
            }
            val model_l = model_list[0]
            val lastOffset = offset

            when (model_l.regType) {
                RegType.TYPE_SIGNED_32 -> {
                    if (model_list[0] is YCPointBean) {
                        val m = model_l as YCPointBean
                        val temp_bytes_l = ByteArray(4)
                        // At most the bytes left are copied, so a 32-bit value cut short at the
                        // end leaves its trailing buffer bytes zero.
                        System.arraycopy(timeDataBytes, offset, temp_bytes_l, 0, if (4 > timeDataBytes.size - offset) timeDataBytes.size - offset else 4)
                        m.value = ByteUtils.bytes2SignedLong(temp_bytes_l).toString()

                        start += 2.0
                        offset += 4
                    }
                }
                RegType.TYPE_UNSIGN_32 -> {
                    if (model_list[0] is YCPointBean) {
                        val m = model_l as YCPointBean
                        val temp_bytes_ul = ByteArray(4)
                        System.arraycopy(timeDataBytes, offset, temp_bytes_ul, 0, if (4 > timeDataBytes.size - offset) timeDataBytes.size - offset else 4)
                        m.value = ByteUtils.bytes2Long(temp_bytes_ul).toString()

                        start += 2.0
                        offset += 4
                    }
                }
                RegType.TYPE_SIGNED_16 -> {
                    if (model_list[0] is YCPointBean) {
                        val m = model_l as YCPointBean
                        val temp_bytes2 = ByteArray(2)
                        System.arraycopy(timeDataBytes, offset, temp_bytes2, 0, if (2 > timeDataBytes.size) timeDataBytes.size else 2)
                        m.value = ByteUtils.bytes2SignedInt(temp_bytes2).toString()

                        start++
                        offset += 2
                    }
                }
                RegType.TYPE_UNSIGN_16 -> {
                    if (model_list[0] is YCPointBean) {
                        val m = model_l as YCPointBean
                        val temp_bytes_u2 = ByteArray(2)
                        System.arraycopy(timeDataBytes, offset, temp_bytes_u2, 0, if (2 > timeDataBytes.size) timeDataBytes.size else 2)
                        val value = ByteUtils.bytes2Int(temp_bytes_u2)
                        m.value = value.toString()

                        start++
                        offset += 2
                    }
                }
                RegType.TYPE_STRING -> {
                    if (model_list[0] is YCPointBean) {
                        val m = model_l as YCPointBean
                        val tempBytes = ByteArray(m.getRegParamLength())
                        // 实际数据可能不够，假设来源于其它数据块的，数据量不一致的时候，不够的数据统一由0补充至合理长度
                        val actualLength = timeDataBytes.size - offset
                        // For example, a 10-byte string with only 6 bytes left copies 6 bytes, and
                        // the last 4 buffer bytes stay zero.
                        val lengthEnough = m.getRegParamLength() <= actualLength
                        System.arraycopy(timeDataBytes, offset, tempBytes, 0,
                                            if (lengthEnough) m.getRegParamLength() else actualLength)
                        // 中文\0可能结尾
                        val value = ByteUtils.bytes2String(tempBytes).trim()
                        m.value = value

                        // A string spans getRegParamLength bytes, so the address moves by half
                        // that many registers.
                        start += (m.getRegParamLength() / 2)
                        offset += m.getRegParamLength()
                    }
                }
            }

            // A point that no branch reads still uses 2 bytes; skip it like a missing point.
            if (offset == lastOffset) {
                Timber.tag("Electric_Data").d(":月数据: 未解析点位：${start}")
                offset += 2
                start++
                continue
            }

            // Only the first point found at an address is read and kept; the point object itself
            // is stored with its value filled in.
            monthElectrics.add(model_list[0])
        }

        data.data = ElectricInfoBean().apply {
            this.year = year.toString()
            this.month = month.toString()
            // An extra value of 0 is treated the same as an absent one (-1) and leaves
            // currentElectricityIndex unset.
            if(extraElectric > 0){
                currentElectricityIndex = extraElectric.toString()
            }
            values = monthElectrics
        }
    }

}
