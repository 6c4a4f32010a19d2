/*
 * A single shared instance writes each battery's serial number and address to the device, one
 * after another, then sends a reset write and later reads the inverter list back to check it.
 * saveDCDCBatteryInfo stores the list and starts saveBatteryInfo at index 0. Each successful write
 * schedules the next index 1500 ms later, and after the last entry sendClearDcdcCache runs. On a
 * successful clear result, ClearDcdcCacheResultListener calls checkBatteryInfo, which compares the
 * device's list with batteryInfos and reports through listener. A new save replaces the list used
 * by any run still in progress.
 */
package com.zallavia.local.ui.deviceaddress.util

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.dcdc.bean.DCDCAddressBean
import com.zallavia.local.ui.dcdc.listener.DcdcListener
import com.zallavia.local.ui.dcdc.util.DcdcListenerImpl
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import timber.log.Timber
import com.blankj.utilcode.util.ThreadUtils

enum class DCACUtil {
    INSTANCE;

    /**
     * Set only by saveDCDCBatteryInfo; reading it earlier throws
     * UninitializedPropertyAccessException. Its order is both the write order and the order used
     * by the final comparison.
     */
    private lateinit var batteryInfos :List<DCDCAddressBean>

    /**
     * Receives every reported outcome of a save run; ClearDcdcCacheResultListener reaches the same
     * instance through util.listener.
     */
    val listener: DcdcListener = DcdcListenerImpl()

    fun saveDCDCBatteryInfo(batteryInfos:List<DCDCAddressBean>?) {
        if (batteryInfos == null) {
            Timber.tag("DCDC").d(";保存电池串号信息:空数据")
            listener.saveBatteryInfo(false,StringUtils.getString(R.string.数据为空))
            return
        }
        this.batteryInfos = batteryInfos
        saveBatteryInfo(0,0)
    }
    
    /**
     * Writes the entry at index, then recurses: on success to index + 1 after a delay, on failure
     * possibly to the same index with errorCount + 1. Once index reaches the list size, the reset
     * write follows, so an empty list goes straight to it.
     */
    internal fun saveBatteryInfo(index: Int,errorCount:Int) {
        if (index >= batteryInfos.size) {
            sendClearDcdcCache(0)
            return
        }
        
        val items = batteryInfos[index]
        // A null entry is skipped without a write, and the next index starts with errorCount back
        // at 0.
        if (items == null) {
            Timber.tag("DCAC").d("${index};保存电池串号信息:空数据")
            saveBatteryInfo(index + 1,0)
            return
        }

        // Without this protocol point the run stops with a setBatteryNumber failure, and no reset
        // or check follows.
        val longPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_DCDC_SET_DEVICESN) ?: run {
            listener.setBatteryNumber(false,StringUtils.getString(R.string.保存电池信息点位异常))
            return
        }
        // Twelve registers: 0 to 9 hold the serial number, 10 holds the constant 1 and 11 holds
        // the battery address.
        val reSize = 12
        val sendData = IntArray(reSize)
        val hex = ByteUtils.str2HexStr(items.sn)

        //SN的十六进制每两个字节合成一个寄存器值，不足补0
        val hexArray = hex.split(" ")
        // This loop's index shadows the parameter only inside the loop; the callbacks use the
        // parameter. Example: "A1 B2 C3" gives (3 + 1) / 2 = 2 registers, 0xA1B2 = 41394 and
        // 0xC300 = 49920, and registers 2 to 9 become 0. Parts beyond the twentieth are not sent.
        for (index in 0 until 10) {
            if (index < (hexArray.size + 1) / 2) {
                val startIndex = index * 2
                sendData[index] = (hexArray[startIndex] + hexArray.getOrElse(startIndex + 1) { "00" }).toInt(16)
            } else {
                sendData[index] = 0
            }
        }
        sendData[reSize - 2] = 1
        sendData[reSize - 1] = items.index

        // The write covers the point's range, addr through addr + regCount - 1, while sendData
        // always holds 12 values.
        val cmdString = Instruct.newInnerWriteCmd(

            DeviceUtil.getAddress(),
            longPoint.addr,
            longPoint.addr + longPoint.regCount - 1,
            sendData
        )

        HttpThroughUtil.requestData(cmdString,
            callback = object : SimpleCallback<String> {
                override fun onStart() {

                }

                override fun onSuccess(result: String?) {
                    Timber.tag("DCAC").d("${items.index};${items.sn}\n;保存电池信息：:$result")
                    // The next write waits 1500 ms on the UI thread, so each write starts only
                    // after the previous one succeeded.
                    ThreadUtils.runOnUiThreadDelayed({
                        saveBatteryInfo(index+1,0)
                    },1500)
                }

                override fun onFail(error: String?, e: Exception) {
                    Timber.tag("DCAC").d("${index};${items.sn}\n设置电池;错误:${cmdString}")
                    
                    // Because saveDCDCBatteryInfo starts at errorCount 0, the first failure ends
                    // the run with a communication error. The retry on the same index runs only
                    // for a negative count.
                    if(errorCount>=0){
                        listener.saveBatteryInfo(false,StringUtils.getString(R.string.通信异常))
                    }else{
                        saveBatteryInfo(index,errorCount+1)
                    }
                }

                override fun onfinish() {

                }

            })
    }
    /**
     * Writes 1 to the reset point. The reply is handled by ClearDcdcCacheCallback, which receives
     * the same errorCount.
     */
    internal fun sendClearDcdcCache(errorCount:Int) {
        // A missing reset point also ends the run, through setBatteryNumber rather than
        // saveBatteryInfo.
        val longPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_DCDC_RESET_DEVICESN) ?: run {
            listener.setBatteryNumber(false,StringUtils.getString(R.string.重置电池信息点位异常))
            return
        }
        // Writes the single value 1 at the reset point's address on the current device.
        val cmdString = Instruct.newWriteCmd(
            DeviceUtil.getAddress(),
            longPoint.addr,
            1
        )

        HttpThroughUtil.requestData(cmdString,
            callback = ClearDcdcCacheCallback(errorCount, this, cmdString))
    }
    /**
     * Reads the inverter list again. A failed request reports a communication error, while a null
     * body reports nothing.
     */
    internal fun checkBatteryInfo() {
        ZallaviaHttp.ZallaviaBuild<String>()
            .setUrl(API.getUpgrade())
            .setCallback(object : SimpleCallback<String> {
                override fun onStart() {

                }

                override fun onSuccess(result: String?) {
                    result?.apply { dealDeviceUpdateInfo(this) }
                }

                override fun onFail(error: String?, e: Exception) {
                    listener.saveBatteryInfo(false,StringUtils.getString(R.string.通信异常))
                }

                override fun onfinish() {
                }
            }).excuse()
    }
    private fun dealDeviceUpdateInfo(info: String) {
        try {
            val jsonObject = JSON.parseObject(info)

            // A reply without inv, or with an empty inv, returns without any listener call, so the
            // run reports no result.
            if (!jsonObject.containsKey("inv")) {
                return
            }

            val jsonArray: JSONArray? = jsonObject.getJSONArray("inv")

            if (jsonArray.isNullOrEmpty()) {
                return
            }

            val dcList = ArrayList<DCDCAddressBean>()

            for (index in 0 until jsonArray.size) {
                val itemObject = jsonArray.getJSONObject(index)
                val outIndex = itemObject.getIntValue("addr")
                val outSn = itemObject.getString("sn")

                if (outIndex > 0 && !TextUtils.isEmpty(outSn)) {
                    val dcDCAddressBean = DCDCAddressBean()
                    dcDCAddressBean.index = outIndex
                    dcDCAddressBean.sn = outSn

                    dcList.add(
                        dcDCAddressBean
                    )
                }
            }
            // After this sort the comparison is by position, so it passes only if batteryInfos
            // lists the serial numbers in the same ascending address order.
            if (dcList.size > 1) {
                dcList.sortBy { it.index }
            }


            // Example: three saved entries against two valid device entries fail on count before
            // any serial number is compared.
            if (dcList.size != batteryInfos.size) {
                listener.saveBatteryInfo(false,StringUtils.getString(R.string.设置失败))
                return
            }
            
            // Each position must carry the same sn; the first mismatch reports failure and stops.
            for((index, dcDCAddressBean) in dcList.withIndex()){
                if (dcDCAddressBean.sn != batteryInfos[index]?.sn) {
                    listener.saveBatteryInfo(false,StringUtils.getString(R.string.设置失败))
                    return
                }
            }
            listener.saveBatteryInfo(true,StringUtils.getString(R.string.设置成功))
        } catch (e: Exception) {
            // Unlike the view model's parser, a parse error here is reported as a failed save.
            e.printStackTrace()
            listener.saveBatteryInfo(false,StringUtils.getString(R.string.设置失败))
        }

    }
    
}
