/*
 * Parses one package of a fault-record waveform. The payload holds a 2-byte channel and a 2-byte
 * package number, then signed 16-bit samples. Samples are read until an end marker or until the
 * data runs out. The channel, package number and samples go into a FaultWaveBean in result.data,
 * and the counts are logged.
 */
package com.zallavia.local.util.analysis.bean

import com.zallavia.local.ui.faultrecord.bean.FaultWaveBean
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean

import timber.log.Timber

class FaultRecordChannelDataType(requestData: String?, resultData: String?, listener: AnalysisListener?): IAnalysis(requestData, resultData, listener) {
    override fun customAnalysis(result: AnalysisResultBean) {

        // At least 6 bytes are required: channel, package number and one sample. Shorter or null
        // data returns without setting result.data.
        if(result.dataBytes == null || result.dataBytes!!.size-"000000000000".length/2 < 0){
            return
        }
        //通道
        var bytes = ByteArray(2)
        System.arraycopy(result.dataBytes, 0, bytes, 0, 2)
        val channel = ByteUtils.bytes2Int(bytes)

        //包编号
        bytes = ByteArray(2)
        System.arraycopy(result.dataBytes, 2, bytes, 0, 2)
        val packageNumber = ByteUtils.bytes2Int(bytes)


        val packageData = mutableListOf<Int>()
        //解析数据
        //去掉通道和包编号字段
        val dataBytes = ByteUtils.subArray(result.dataBytes, 4)
        // An odd trailing byte does not form a sample and is ignored.
        val dataPointCount = dataBytes.size / 2

        for(dataPointIndex in 0 until dataPointCount){

            //一个数据长度 两个字节
            val temp = ByteUtils.subArray(dataBytes, dataPointIndex * 2)

            //判断是否为结束标识符
            var end = true
            // temp runs from this sample to the end of the data. The loop therefore stops only
            // when every remaining byte is 0x00 or 0xFF.
            temp.forEach {
                val value = it.toInt() and 0xff
                if(value != 0x00 && value != 0xFF){
                    end = false
                }
            }
            if(end){
                break
            }


            val temp1 = ByteArray(2)
            System.arraycopy(temp, 0, temp1, 0, 2)

            // Only the first two bytes of temp are decoded, as a signed value. For example, FF FE
            // gives -2.
            val dealData = ByteUtils.bytes2SignedInt(temp1)


            packageData.add(dealData)
        }


        val result1 = FaultWaveBean()
        result1.channel = channel
        result1.package_number = packageNumber
        result1.packageData = packageData
        Timber.tag("FaultRecord").d("通道：$channel;分包编号：${packageNumber};数据长度：${packageData.size}")


        result.data = result1

    }
}
