/*
 * Parses a per-year electricity reply into a YearTotalInfoBean that holds one total per year from
 * a start year onward. After an optional 2-byte extra value come a 2-byte start year and a 2-byte
 * length field. Every following value is read with the register type and ratio of the single point
 * found at the first data address, so all years share one width. Values are scaled through
 * dealRatioValue, paired with consecutive years, and kept only up to the current calendar year.
 */
package com.zallavia.local.util.analysis.bean

import android.text.TextUtils
import com.blankj.utilcode.util.TimeUtils
import com.hjq.base.util.NumberUtil
import com.zallavia.local.ui.electricinfo.bean.YearTotalInfoBean
import com.zallavia.local.ui.electricinfo.bean.YearTotalItemBean
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.RegType
import timber.log.Timber
import java.math.BigDecimal

/**
 * 总年电量
 * 注意这里不是整年的总和，是从开始年份到最后年份每年的总电量
 */
class AnalysisElectricYearTotalType(
    val blockPoint: BlockPointBean,
    requestData: String?,
    resultData: String?,
    listener: AnalysisListener?) : IAnalysis(requestData, resultData, listener) {

    override fun customAnalysis(data: AnalysisResultBean) {
        val bean = YearTotalInfoBean()
        // The current year is formatted from the device clock as yyyy and parsed; it is the
        // cut-off for listed years.
        val nowYear = NumberUtil.parseInt(TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy")))

        // 先读取协议里有没有自定义扩展电量，没有为0否则为2
        val points = ProtocolUtil.getProtocolPointsFromUserDefined2(PointUIType.ELECTRICITY_TYPE)
        // Same header rule as the monthly reply: there are 2 extra leading bytes when the
        // protocol's ELECTRICITY_TYPE points have a non-empty user-defined-1 field.
        val extraLength = if (TextUtils.isEmpty(ProtocolUtil.getUserDefined1FromPoints(points))) 0 else 2

        val bytes1 = ByteArray(2) // extraLength长度时表示剩余扩展电量
        val bytes2 = ByteArray(2) // extraLength后表示起始年份
        val bytes3 = ByteArray(2) // extraLength后表示数据长度
        if(extraLength > 0){
            System.arraycopy(data.dataBytes, 0, bytes1, 0, 2)
        }
        System.arraycopy(data.dataBytes, extraLength, bytes2, 0, 2)
        System.arraycopy(data.dataBytes, extraLength + 2, bytes3, 0, 2)

        var year = ByteUtils.bytes2Int(bytes2)
        // This length is stored in the result as sent; the loop below runs on the actual byte
        // count instead.
        var incomingDataLenth = ByteUtils.bytes2Int(bytes3)
        var extraElectric = if(extraLength > 0) ByteUtils.bytes2Int(bytes1) else -1

        Timber.tag("YearTotalInfo").d("请求年总;收到数据:$year;;$incomingDataLenth")

        val yearTotals = mutableListOf<YearTotalItemBean>()

        val start = blockPoint.addr.toDouble()
        var offset = 0

        // 所有年份按起始点位的寄存器类型解析
        val model_list_start = ProtocolUtil.getProtocolPointsByFuncode(start + (extraLength + 4) / 2, blockPoint.funcode, blockPoint.module)
        // There must be a point at that address; an empty lookup throws here.
        val model_start = model_list_start[0]

        val timeDataBytes = ByteUtils.subArray(data.dataBytes!!, extraLength + 4)
        var yearOffset = 0
        loop@ while (offset < timeDataBytes.size) {
            val yearTotalInfoBean = YearTotalItemBean()

            // Any register type other than the four integer ones stops parsing and keeps whatever
            // years were already read.
            when (model_start.regType) {
                RegType.TYPE_SIGNED_32 -> {
                    val temp_bytes_start_l = ByteArray(4)
                    System.arraycopy(timeDataBytes, offset, temp_bytes_start_l, 0, if (4 > timeDataBytes.size) timeDataBytes.size else 4)
                    var valueTem = ByteUtils.bytes2SignedLong(temp_bytes_start_l).toString()
                    // A ratio of exactly 1.0 keeps the raw integer string; any other ratio goes
                    // through rounding.
                    if(model_start.ratio != 1.0){
                        valueTem = dealRatioValue(valueTem.toLong(), model_start.ratio)
                    }
                    // Years are counted from the start year by position, so the third value
                    // belongs to year + 2.
                    yearTotalInfoBean.year = year + yearOffset
                    yearTotalInfoBean.electric = valueTem
                    yearOffset++

                    offset += 4
                }
                RegType.TYPE_UNSIGN_32 -> {
                    val temp_bytes_start_ul = ByteArray(4)
                    System.arraycopy(timeDataBytes, offset, temp_bytes_start_ul, 0, if (4 > timeDataBytes.size) timeDataBytes.size else 4)
                    var valueTem = ByteUtils.bytes2Long(temp_bytes_start_ul).toString()
                    if(model_start.ratio != 1.0){
                        valueTem = dealRatioValue(valueTem.toLong(), model_start.ratio)
                    }
                    yearTotalInfoBean.year = year + yearOffset
                    yearTotalInfoBean.electric = valueTem
                    yearOffset++


                    offset += 4
                }
                RegType.TYPE_SIGNED_16 -> {
                    val temp_bytes_start_2 = ByteArray(2)
                    System.arraycopy(timeDataBytes, offset, temp_bytes_start_2, 0, if (2 > timeDataBytes.size) timeDataBytes.size else 2)
                    var valueTem = ByteUtils.bytes2SignedInt(temp_bytes_start_2).toLong().toString()
                    if(model_start.ratio != 1.0){
                        valueTem = dealRatioValue(valueTem.toLong(), model_start.ratio)
                    }
                    yearTotalInfoBean.year = year + yearOffset
                    yearTotalInfoBean.electric = valueTem
                    yearOffset++

                    offset += 2
                }
                RegType.TYPE_UNSIGN_16 -> {
                    val temp_bytes_start_u2 = ByteArray(2)
                    System.arraycopy(timeDataBytes, offset, temp_bytes_start_u2, 0, if (2 > timeDataBytes.size) timeDataBytes.size else 2)
                    var valueTem = ByteUtils.bytes2Int(temp_bytes_start_u2).toString()
                    if(model_start.ratio != 1.0){
                        valueTem = dealRatioValue(valueTem.toLong(), model_start.ratio)
                    }
                    yearTotalInfoBean.year = year + yearOffset
                    yearTotalInfoBean.electric = valueTem
                    yearOffset++

                    offset += 2
                }
                else -> break@loop
            }
            // Later years are read but not kept: with start year Y, nowYear Y+2 and five values,
            // only the first three entries are listed.
            if(yearTotalInfoBean.year <= nowYear){
                Timber.tag("YearTotalInfo").d("请求年:${yearTotalInfoBean.year};;电量：${yearTotalInfoBean.electric}")
                yearTotals.add(yearTotalInfoBean)
            }
        }

        // This is -1 when the header has no extra field.
        bean.electricityType = extraElectric
        bean.startYear = year
        bean.length = incomingDataLenth
        bean.electrics = yearTotals
        data.data = bean
    }

    /**
     * 处理数值，四舍五入
     */
    private fun dealRatioValue(value: Long, ratio: Double): String {
        // The ratio is matched by exact double equality against the literal powers of ten; any
        // other ratio, such as 0.5, rounds to 2 decimals.
        val scale = when(ratio){
            1.0 -> 0
            0.1 -> 1
            0.01 -> 2
            0.001 -> 3
            0.0001 -> 4
            0.00001 -> 5
            0.000001 -> 6
            else -> 2
        }
        // BigDecimal(double) keeps the binary value of the ratio exactly, and setScale rounds half
        // up. For example, 12345 with ratio 0.01 gives a product just above 123.45, which becomes
        // 123.45.
        val bigDecimal = BigDecimal(value).multiply(BigDecimal(ratio))
        return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString()
    }

}
