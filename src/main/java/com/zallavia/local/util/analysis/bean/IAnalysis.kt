/*
 * Base parser for device replies: startAnalysis runs filterResult on a cached background thread
 * and passes its result, or null after any exception, to the listener. The reply is unwrapped from
 * an optional JSON data field, screened for text notices, CRC-checked on non-TCP links and
 * stripped of its TCP header. It is then read as address, function code and byte count. Write
 * acknowledgements and exception replies end at that point. Read replies are length-checked
 * against requestData, and their data bytes go to the subclass's customAnalysis.
 */
package com.zallavia.local.util.analysis.bean

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.R
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.Crc16Utils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.device.DeviceUtil
import timber.log.Timber

/**
 * 内部数据解析引擎
 */
abstract class IAnalysis(
    var requestData: String?,
    val resultData: String?,
    val listener: AnalysisListener?,
    val isTcp: Boolean = DeviceUtil.isTCP()
) {

    val KEY_UPGRADING = "upgrading"
    val KEY_ERROR = "error"

    fun startAnalysis() {
        ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<AnalysisResultBean?>() {
            override fun doInBackground(): AnalysisResultBean? {
                return filterResult()
            }

            override fun onSuccess(result: AnalysisResultBean?) {
                listener?.getResult(result)
            }
        })

    }

    private fun filterResult(): AnalysisResultBean? {
        try {
            var data: String? = resultData
            //是否包含数据
            if (resultData?.contains("data") == true) {
                // A bare hex frame can never contain "data", since t is not a hex digit, so only
                // wrapped replies are parsed as JSON; non-JSON text containing the word throws and
                // ends in null.
                var jsonObject = JSON.parseObject(resultData)
                if (jsonObject.containsKey("data")) {
                    data = jsonObject.getString("data")
                    return analysisResult(data)
                }
            }
            return analysisResult(data)
        } catch (e: Exception) {
            Timber.tag("Test").e(e, "analysisData")
            return null
        }
    }

    private fun analysisResult(originalData: String?): AnalysisResultBean? {
        Timber.tag("Test").d("请求数据：$requestData\n解析数据:$originalData")
        var analysisResultBean = AnalysisResultBean()
        if (originalData.isNullOrEmpty()) {
            analysisResultBean.success = false
            return analysisResultBean;
        }
        // A hex frame cannot contain upgrading or error, as both words use non-hex letters, so
        // these checks only match text notices.
        if (originalData.contains(KEY_UPGRADING)) {
            analysisResultBean.success = false
            DeviceUtil.deviceBean?.status = 1
            return analysisResultBean
        }
        if (originalData.contains(KEY_ERROR)) {
            analysisResultBean.success = false
            analysisResultBean.failTip = StringUtils.getString(R.string.采集_获取数据异常);
            return analysisResultBean
        }
        // Serial frames keep their trailing CRC bytes in response, but the final copy takes only
        // the counted data bytes.
        if (!isTcp) {
            //不是TCP协议时，需要校验CRC
            if (!Crc16Utils.checkCrc16(originalData)) {
                analysisResultBean.success = false
                analysisResultBean.failTip = StringUtils.getString(R.string.采集_CRC校验失败)
                return analysisResultBean
            }
        }

        var response = ByteUtils.hexStringToBytes(originalData)
        if (isTcp) {
            //TCP需要去掉前6位
            var temByteArray = ByteArray(response.size - 6)
            System.arraycopy(response, 6, temByteArray, 0, temByteArray.size)
            response = temByteArray
            //请求数据去掉前18个字符
            if (!requestData.isNullOrEmpty() && !TextUtils.isEmpty(requestData) && requestData!!.length > 18) {
                // The field itself is overwritten, so the length check below uses the shortened
                // request.
                requestData = requestData!!.substring(18)
            }
        }

        if (response.size < 4) {
            analysisResultBean.success = false
            analysisResultBean.failTip = StringUtils.getString(R.string.采集_报文长度异常)
            return analysisResultBean
        }
        //地址数据
        var address = response[0].toInt() and 0xFF
        //功能码
        var funcode = response[1].toInt() and 0xFF

        analysisResultBean.address = address
        analysisResultBean.funcode = funcode

        // These codes are treated as write acknowledgements, with bytes 2 and 3 as the data
        // string; 0xE0 is caught here before the 0x80 test, so it never counts as an exception.
        if (funcode == 0x05 || funcode == 0x06 || funcode == 0x10 || funcode == 0x48 || funcode == 0xE0) {
            //写入成功
            analysisResultBean.data = ByteUtils.bytes2Int(byteArrayOf(response[2], response[3])).toString()
            analysisResultBean.success = true
            return analysisResultBean
        }
        // Byte 2 holds the exception code; codes without a message of their own get the
        // unknown-error text.
        if (funcode >= 0x80) { //Modebus错误
            val code = response[2]
            analysisResultBean.success = false
            if (code == 0x01.toByte()) {
                analysisResultBean.failTip = StringUtils.getString(R.string.采集_非法功能码)
            } else if (code == 0x02.toByte()) {
                analysisResultBean.failTip = StringUtils.getString(R.string.采集_非法数据地址)
            } else if (code == 0x03.toByte()) {
                analysisResultBean.failTip = StringUtils.getString(R.string.采集_非法设置值)
            } else if (code == 0x04.toByte()) {
                analysisResultBean.failTip = StringUtils.getString(R.string.采集_获取数据异常)
            } else if(code == 0x10.toByte()){
                analysisResultBean.failTip = StringUtils.getString(R.string.采集_异常设置值)
            } else if(code == 0x11.toByte()){
                analysisResultBean.failTip = StringUtils.getString(R.string.通用_提示_无权限)
            } else {
                analysisResultBean.failTip = StringUtils.getString(R.string.公共_未知错误)
            }
            return analysisResultBean
        }


        //数据长度
        val length = response[2].toInt() and 0xFF
        analysisResultBean.length = length
        // A result of -1 means no expected length, which skips the comparison.
        val requeseDataLength = getRequeseDataLength(requestData)
        //请求数据长度大于0，表示有实际预期返回数据，此时要检查实际返回数据是否满足预期长度
        if (requeseDataLength > 0 && requeseDataLength != length) {
            //数据长度错误
            analysisResultBean.success = false
            analysisResultBean.failTip = StringUtils.getString(R.string.采集_报文长度异常)
            return analysisResultBean
        }

        val data = ByteArray(length)
        // Data follows the address, function code and count; a frame shorter than 3 plus the count
        // throws here and ends in null.
        System.arraycopy(response, 3, data, 0, length)
        analysisResultBean.dataBytes = data

        customAnalysis(analysisResultBean)

        return analysisResultBean
    }

    /**
     * 获取请求数据的长度
     */
    private fun getRequeseDataLength(requestData: String?): Int {
        // -1 tells the caller not to check, for an empty request, one of 4 bytes or fewer, or a
        // quantity of zero.
        if (TextUtils.isEmpty(requestData)) {
            return -1
        }
        val requestBytes = ByteUtils.hexStringToBytes(requestData)
        if (requestBytes == null || requestBytes.size <= 4) {
            return -1
        }
        // The function code is byte 1 and the 2-byte quantity is bytes 4 and 5.
        val funcode = requestBytes[1].toInt() and 0xFF
        val dataArray = ByteArray(2)
        System.arraycopy(requestBytes, 4, dataArray, 0, 2)
        val countBit = ByteUtils.bytes2Int(dataArray)
        if (countBit > 0) {
            //读线圈及离散量
            if (funcode == 0x01 || funcode == 0x02) {
                //如果强制作为16位的读取数据，需要注意
                var countByte = countBit % 16
                // Coil and discrete counts round through 16-bit words, yet they match one byte per
                // 8 bits rounded up. For example, 20 leaves 4, giving 1*2+1=3 bytes, and 28 leaves
                // 12, giving (1+1)*2=4.
                if (countByte != 0) {
                    if (countByte <= 8) {
                        return countBit / 16 * 2 + 1
                    } else {
                        return (countBit / 16 + 1) * 2
                    }
                } else {
                    return countBit / 16 * 2
                }
            }
            // Register reads expect two bytes per register, so 10 registers give 20.
            return countBit * 2
        }

        return -1;
    }

    /**
     * Runs on the background thread with dataBytes holding exactly the counted bytes; any
     * exception it throws makes the listener receive null.
     */
    protected abstract fun customAnalysis(bean: AnalysisResultBean)

}
