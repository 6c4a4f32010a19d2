/*
 * Parses one yearly electricity response into an ElectricInfoBean stored in bean.data. The payload
 * may open with a 2-byte current electricity index, which is present only when the
 * ELECTRICITY_TYPE point list yields non-empty user-defined text. A 2-byte year always follows.
 * The rest is walked one register (2 bytes) at a time. Each register address is looked up by the
 * block's funcode and module, and the first point found is decoded by its register type. The byte
 * cursor i and the register address must advance together, at 2 bytes per register, or later
 * lookups hit the wrong points.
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

class AnalysisElectricYearType(val blockPoint: BlockPointBean, requestData: String?, resultData:String?, listener: AnalysisListener?): IAnalysis(requestData, resultData, listener){

    override fun customAnalysis(bean: AnalysisResultBean) {
        // This point list is used only to decide whether the header carries the current
        // electricity index. The per-address lookups below go through the block's funcode and
        // module instead.
        val list = ProtocolUtil.getProtocolPointsFromUserDefined2(PointUIType.ELECTRICITY_TYPE)//获取该区间需要解析的数据点集合

        //是否包含用电量
        val containIndex = if (TextUtils.isEmpty(ProtocolUtil.getUserDefined1FromPoints(list))) 0 else 2
        //目前用电量
        var bytes = ByteArray(2)
        // -1 marks "no index in this payload"; it stays -1 when containIndex is 0.
        var currentElectricityIndex = -1
        if(containIndex == 0){
            //不包含
            currentElectricityIndex = -1
        }else{
            // When present, the index occupies bytes 0–1 and pushes the year to bytes 2–3.
            System.arraycopy(bean.dataBytes, 0, bytes, 0, 2)
            currentElectricityIndex = ByteUtils.bytes2Int(bytes)
        }

        //年份
        bytes = ByteArray(2)
        // containIndex doubles as the year's byte offset: 0 without the index field, 2 with it.
        System.arraycopy(bean.dataBytes, containIndex, bytes, 0, 2)
        val currentYear = ByteUtils.bytes2Int(bytes)

        //提取数据
        val data = ByteUtils.subArray(bean.dataBytes!!, containIndex + 2)//去掉开头的用电量与年份字段

        val pointList = mutableListOf<PointBean>()

        // The header bytes are converted to registers so the first data byte maps to the right
        // address. Example: addr 100 with the index field gives a 4-byte header, so the first
        // address is 102.
        var address = blockPoint.addr + (containIndex + 2)/2
        var i = 0
        // Each pass consumes the bytes of one point. A point that is too long for the remaining
        // bytes ends the whole walk.
        while (i < data.size){
            /**
             * 一个地址反解析对应多个点位，实际只取第一个点位
             */


            //以下根据进行反解析
            val parsePoints = ProtocolUtil.getProtocolPointsByFuncode(address.toDouble(), blockPoint.funcode, blockPoint.module)

            // A missing point entry still consumes one register, so the cursor and address stay
            // aligned for the next lookup.
            if (parsePoints.isEmpty()) {
                Timber.tag("Electric_Data").d(":年数据: 没找到点位：$address")//点表缺失导致，实际可以给个默认的2字节
                i += 2
                address += 1
                continue
            }


            //获取第一个点位
            val point0 = parsePoints[0]
            // The value is kept so the code can tell afterwards whether any bytes were consumed
            // for this address.
            val startI = i

            if (point0.regType == RegType.TYPE_STRING){//字符串

                if (point0 is YCPointBean){

                    // The length is in bytes, and the address moves by length / 2 registers. For
                    // example, an 8-byte string spans 4 registers.
                    val length = point0.getRegParamLength()//一个点 由p个字节组成

                    val tempBytes = ByteArray(length)

                    // If the point would run past the end, the loop stops. Points already
                    // collected are kept and the trailing bytes are dropped.
                    if(i + length <= data.size){//判断是否需要判断数据越界，越界则中断解析,以下判断数据越界同理

                        var lastLen = data.size - i//最后不足的用0填充
                        if(length <= lastLen){
                            lastLen = length
                        }


                        System.arraycopy(data, i, tempBytes, 0, lastLen)

                        // The decoded text is trimmed before storing, which strips padding around
                        // the string.
                        val result = ByteUtils.bytes2String(tempBytes)
                        point0.setValue(result.trim())
                        address += (length / 2)
                    }else{//当前数据从i位开始不足一个点的数据量时
                        break
                    }

                    i += length
                }
            }else if(point0.regType == RegType.TYPE_UNSIGN_32){//无符号长长整型(4个字节)

                if (point0 is YCPointBean){
                    // A 32-bit point spans two registers. That is why the address moves by 2 while
                    // i moves by 4.
                    val tempBytes = ByteArray(4)

                    if(i + 4 <= data.size){

                        var lastLen = data.size - i
                        if(4 <= lastLen){
                            lastLen = 4
                        }
                        System.arraycopy(data, i, tempBytes, 0, lastLen)

                        val result = ByteUtils.bytes2Long(tempBytes)
                        point0.setValue(result.toString())
                        address += 2
                    }else{//当前数据从i位开始不足一个点的数据量时
                        break
                    }

                    i+=4
                }
            }else if(point0.regType == RegType.TYPE_SIGNED_32){//有符号长长整型(4个字节)

                if (point0 is YCPointBean){
                    val tempBytes = ByteArray(4)

                    if(i + 4 <= data.size){

                        var lastLen = data.size - i
                        if(4 <= lastLen){
                            lastLen = 4
                        }
                        System.arraycopy(data, i, tempBytes, 0, lastLen)

                        // Same layout as the unsigned case, but decoded as a signed value.
                        val result = ByteUtils.bytes2SignedLong(tempBytes)
                        point0.setValue(result.toString())
                        address += 2
                    }else{//当前数据从i位开始不足一个点的数据量时
                        break

                    }

                    i+=4
                }
            }else if(point0.regType == RegType.TYPE_SIGNED_16){//有符号整型 (两个字节)

                if (point0 is YCPointBean){
                    val tempBytes = ByteArray(2)

                    if(i + 2 <= data.size){

                        var lastLen = data.size - i
                        if(2 <= lastLen){
                            lastLen = 2
                        }
                        System.arraycopy(data, i, tempBytes, 0, lastLen)

                        // A single register is read as a signed 16-bit value. The address moves by
                        // 1 and i moves by 2.
                        val result = ByteUtils.bytes2SignedInt(tempBytes)
                        point0.setValue(result.toString())
                        address += 1
                    }else{//当前数据从i位开始不足一个点的数据量时
                        break
                    }

                    i+=2
                }
            }else if(point0.regType == RegType.TYPE_UNSIGN_16){//无符号整型(两个字节)

                if (point0 is YCPointBean){
                    val tempBytes = ByteArray(2)

                    if(i + 2 <= data.size){

                        var lastLen = data.size - i
                        if(2 <= lastLen){
                            lastLen = 2
                        }
                        System.arraycopy(data, i, tempBytes, 0, lastLen)

                        val result = ByteUtils.bytes2Int(tempBytes)
                        point0.setValue(result.toString())
                        address += 1
                    }else{//当前数据从i位开始不足一个点的数据量时
                        break

                    }

                    i+=2
                }
            }

            // A point that could not be parsed skips one register (2 bytes), like a missing point.
            if (i == startI) {
                // This also covers a string point whose length is 0, because it consumes nothing
                // and would otherwise repeat the same address forever.
                i += 2
                address += 1
                continue
            }

            // The point object returned by the lookup, now carrying its decoded value, is what the
            // result list holds.
            pointList.add(point0)
        }

        val resultBean = ElectricInfoBean()
        resultBean.year = currentYear.toString()
        // The index is stored only when it is greater than 0. Both the absent case (-1) and a
        // reported 0 leave the field at its default.
        if(currentElectricityIndex>0){
            resultBean.currentElectricityIndex = currentElectricityIndex.toString()
        }
        resultBean.values = pointList
        bean.data = resultBean

    }

}
