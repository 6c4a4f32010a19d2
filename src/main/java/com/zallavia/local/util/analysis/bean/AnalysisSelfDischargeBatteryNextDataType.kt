/*
 * Parses a follow-up page of the self-discharge curve. Unlike the first page, this payload has no
 * header: every 2-byte value is one month. Months continue from the month after
 * startBattterTimeData. Each value goes through the same ratio scaling and rounding as the first
 * page, with the ratio read from the lowest-addressed history block's point. Only the time list is
 * filled in result.data before success is set.
 */
package com.zallavia.local.util.analysis.bean

import com.zallavia.local.ui.selfdischargecurve.bean.BattterTimeData
import com.zallavia.local.ui.selfdischargecurve.bean.SelfDischargeCurveBatteryData
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType

import java.math.BigDecimal

/**
 * 功能描述： 自放电曲线 继续请求获取数据
 */
class AnalysisSelfDischargeBatteryNextDataType( val startBattterTimeData:BattterTimeData,requestData: String?, resultData: String?, listener: AnalysisListener?) :
    IAnalysis(requestData,resultData,listener) {

    override fun customAnalysis(result: AnalysisResultBean) {
        //电压数据解析
        val data = SelfDischargeCurveBatteryData()




        //自放电数据解析
        //数据数量
        val dataPointCount = result.dataBytes!!.size / 2

        // A null year or month defaults to 0. A null month therefore makes the first value land on
        // month 1.
        var year = startBattterTimeData.year ?: 0
        var month = startBattterTimeData.month ?: 0
        // The page starts one month after the last known entry. For example, a last entry at month
        // 12 of year Y makes the first value month 1 of Y+1.
        month += 1
        if (month > 12) {
            month -= 12
            year += 1
        }

        val dataList = mutableListOf<BattterTimeData>()
        for (dataPointIndex in 0 until dataPointCount) {
            // Values start at byte 0 because this page carries no header fields. An odd trailing
            // byte is ignored.
            val temp = ByteUtils.subArray(result.dataBytes!!, dataPointIndex * 2)

            val temp1 = ByteArray(2)
            System.arraycopy(temp, 0, temp1, 0, 2)
            val dealData = ByteUtils.bytes2Int(temp1)

            val timeDataItem = BattterTimeData()
            timeDataItem.data = dealData(dealData)
            timeDataItem.year = year
            timeDataItem.month = month
            dataList.add(timeDataItem)

            month += 1
            if (month > 12) {
                month -= 12
                year += 1
            }
        }

        // Group count and start year are left unset here; only the continued month series is
        // returned.
        data.battterTimes = dataList
        result.data = data


        result.success = true


    }


    /**
     * 功能描述： 数据结果处理 有倍率时增加倍率计算 按倍率确定小数位数，默认保留两位小数
     */
    private fun dealData(data: Int):String{
        val radio = getRadio()
        // Ratio matching is by exact double equality, with a fallback of 2 decimals for any other
        // ratio.
        val precision = when(radio){
            1.toDouble() -> 0
            0.1.toDouble() -> 1
            0.01.toDouble() -> 2
            0.001.toDouble() -> 3
            0.0001.toDouble() -> 4
            0.00001.toDouble() -> 5
            0.000001.toDouble() -> 6
            else -> 2
        }
        // The raw value times the ratio, rounded half-up. For example, raw 57 with ratio 0.1 gives
        // "5.7".
        return data.toBigDecimal().multiply(BigDecimal(getRadio())).setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString()
    }

    /**
     * 内部错误 默认1
     * 获取自放电倍率
     */
    fun getRadio():Double{
        var radio = 1.toDouble()
        val points: MutableList<BlockPointBean> =
            ProtocolUtil.getProtocolHistoryPoints(PointUIType.MODULE_SELF_DISCHARGE_CURVE)
        //按地址排序
        val list = points.sortedWith(compareBy { it.addr }).toMutableList()

        // No history blocks means a ratio of 1.
        if (list.isEmpty()){
            return radio
        }else{
            //获取第一条数据的点位（起始年度+梯次+电压1）

            val point = ProtocolUtil.getProtocolPoints(
                list[0].addr + 2.toDouble(), 0,
                true
            )
            if (point!=null){
                radio = point.ratio
                return radio
            }else{
                return radio
            }
        }
    }

}
