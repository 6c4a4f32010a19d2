/*
 * Performs the device-side DCDC battery operations through HttpThroughUtil pass-through requests
 * built from protocol points, and reports the outcomes to listener. The count write and the serial
 * reads hand their responses to analysis listeners. The serial save runs as a chain:
 * saveDCDCBatteryInfo stores the list, and saveBatteryInfo writes one entry per step with 1500 ms
 * pauses on the UI thread. After the last entry a reset command is sent, and 30000 ms later the
 * serials are re-read and delivered through listener.getBatteryInfo.
 */
package com.zallavia.local.ui.dcdc.util

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.R
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.dcdc.bean.DCDCAddressBean
import com.zallavia.local.ui.dcdc.listener.BatteryListener
import com.zallavia.local.ui.dcdc.listener.DcdcListener
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import timber.log.Timber

object DCDCUtil {

    /**
     * Receives every result reported by this object and by SetBatteryNumberResultListener.
     */
    val listener: DcdcListener = DcdcListenerImpl()

    /**
     * The JVM setter is renamed because its default name would have the same JVM signature as
     * setBatteryNumber(Int) below. The value is updated only after a successful count write.
     */
    @set:JvmName("updateBatteryNumber")
    var batteryNumber: Int = 0

    /**
     * Set by saveDCDCBatteryInfo and read by saveBatteryInfo; reading it before the first save
     * throws UninitializedPropertyAccessException.
     */
    lateinit var batteryInfos: MutableList<DCDCAddressBean>

    fun setBatteryNumber(number: Int) {
        setBatteryNumber(number, 0)
    }

    internal fun setBatteryNumber(number: Int, errorCount: Int) {
        // If the protocol point is missing, the request ends at once with a failure report and no
        // command is sent.
        val point = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_DCDC_SET_DEVICE_COUNT)
        if (point == null) {
            listener.setBatteryNumber(false, StringUtils.getString(R.string.下发电池数量点位异常))
            return
        }
        val cmd = Instruct.newWriteCmd(DeviceUtil.getAddress(), point.addr, number)
        // The callback passes number and errorCount to SetBatteryNumberResultListener, so the
        // result handler can either store the number or reissue this write.
        HttpThroughUtil.requestData(cmd, callback = object : SetBatteryNumberCallback(), SimpleCallback<String> {
            override fun getAnalysisListener(): AnalysisListener {
                return SetBatteryNumberResultListener(errorCount, this@DCDCUtil, number)
            }
        })
    }

    fun requestDCDCBatteryInfo() {
        // Entries are added in arrival order, and the whole list is delivered once on getComplete;
        // if the first point is missing, the list is delivered empty.
        val list: MutableList<DCDCAddressBean> = ArrayList()
        val batteryListener = object : BatteryListener {
            override fun getBatteryInfo(info: DCDCAddressBean) {
                list.add(info)
            }

            override fun getComplete() {
                listener.getBatteryInfo(list)
            }

        }
        requestDCDCBatteryInfo(PointUIType.MODULE_DCDC_QUERY_DEVICESN_1, batteryListener, 0)
    }

    internal fun requestDCDCBatteryInfo(pointType: Int, batteryListener: BatteryListener?, errorCount: Int) {
        val point = ProtocolUtil.getProtocolHistoryPoint(pointType)
        if (point == null) {
            // A missing point ends the query, and the listener completes with whatever has been
            // collected so far.
            batteryListener?.getComplete()
            return
        }
        val cmd = Instruct.newReadCmd(DeviceUtil.getAddress(), point.funcode, point.addr, point.regCount)
        Timber.tag("DCDC").d("请求电池串号:$cmd")
        // The command, point type, point, listener and retry count are passed into the callback,
        // which hands them back to build RequestBatteryInfoResultListener with this object.
        HttpThroughUtil.requestData(cmd, callback = object : RequestBatteryInfoCallback<String>(cmd, pointType, point, batteryListener,errorCount), SimpleCallback<String> {
            override fun getAnalysisListener(
                pointType: Int,
                cmd: String?,
                point: BlockPointBean,
                batteryListener: BatteryListener?,
                errorCount: Int
            ): AnalysisListener {
                return RequestBatteryInfoResultListener(cmd, pointType, point, batteryListener, this@DCDCUtil, errorCount)
            }
        })
    }

    fun saveDCDCBatteryInfo(batteryInfos: MutableList<DCDCAddressBean>?) {
        // A null list is reported as a save failure, and nothing is written.
        if (batteryInfos == null){
            Timber.tag("DCDC").d(";保存电池串号信息:空数据")
            listener.saveBatteryInfo(false, StringUtils.getString(R.string.数据为空))
            return
        }
        this.batteryInfos = batteryInfos
        // Starts the chain at the first entry with a retry count of zero.
        saveBatteryInfo(0,0)
    }

    internal fun saveBatteryInfo(index: Int, errorCount: Int) {
        // Past the last entry, the chain ends by scheduling the reset command after 1500 ms; with
        // an empty list this happens on the first call.
        if (index >= batteryInfos.size) {
            ThreadUtils.runOnUiThreadDelayed(Runnable {
                sendClearDcdcCache(0)
            }, 1500)
            return
        }
        val bean = batteryInfos[index]
        // A null entry is skipped, and the next entry starts with its retry count reset.
        if (bean == null) {
            Timber.tag("DCDC").d("$index;保存电池串号信息:空数据")
            saveBatteryInfo(index + 1, 0)
            return
        }
        val point = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_DCDC_SET_DEVICESN)
        if (point == null) {
            // A missing point stops the chain: later entries are not written, no reset is sent,
            // and the failure is reported through setBatteryNumber.
            listener.setBatteryNumber(false, StringUtils.getString(R.string.保存电池信息点位异常))
            return
        }
        // Registers 0 to 9 hold the serial as packed bytes, register 10 holds the constant 2, and
        // register 11 holds the entry's index.
        val values = IntArray(12)
        var sns = ByteUtils.str2HexStr(bean.sn).split(" ")
        // Ten registers hold at most 20 bytes, so a longer result is converted again with the
        // strict variant.
        if (20 < sns.size){
            sns = ByteUtils.str2HexStrStrict(bean.sn).split(" ")
        }
        // Two hex bytes per register; an odd last byte is padded with "00"
        val size2 = if (sns.size % 2 == 0) sns.size/2 else sns.size/2+1
        // Example: the bytes "41 42 43" give size2 = 2, so values[0] = 0x4142 = 16706 and
        // values[1] = 0x4300 = 17152, with the odd last byte padded in the low half.
        for (index2 in 0 until size2) {
            values[index2] = if (index2 == size2-1 && sns.size%2 !=0)
                Integer.parseInt(sns[index2*2]+"00",16)
            else
                Integer.parseInt("" + sns[index2 * 2] + sns[index2 * 2 + 1],16)
        }
        // Registers after the serial, up to index 9, are set to zero.
        for (index3 in size2 until 10) {
            values[index3] = 0
        }
        values[10] = 2
        values[11] = bean.index

        // A single write covers point.addr through point.addr + regCount - 1 with the 12 values.
        val cmd2 = Instruct.newInnerWriteCmd(DeviceUtil.getAddress(), point.addr, point.addr + point.regCount - 1, values)
        HttpThroughUtil.requestData(cmd2, callback = object : SimpleCallback<String> {
            // The response is only logged, so any reply counts as success; the next entry follows
            // after 1500 ms with a fresh retry count.
            override fun onSuccess(response: String) {
                Timber.tag("DCDC").d("${bean.index};${bean.sn}\n;电池sn请求：:$cmd2\n;电池sn响应：:$response")
                ThreadUtils.runOnUiThreadDelayed(Runnable {
                    saveBatteryInfo(index + 1, 0)
                }, 1500)
            }

            override fun onFail(errorMsg: String?, e: Exception?) {
                Timber.tag("DCDC").d("$index;${bean.sn}\n设置电池;错误:$cmd2")
                // A non-negative count reports a communication error and ends the chain; only a
                // negative count schedules a retry of the same entry after 1500 ms.
                if (errorCount >= 0) {
                    listener.saveBatteryInfo(false, StringUtils.getString(R.string.通信异常))
                } else {
                    ThreadUtils.runOnUiThreadDelayed(Runnable {
                        saveBatteryInfo(index, errorCount + 1)
                    }, 1500)
                }
            }

            override fun onStart() {

            }

            override fun onfinish() {
            }

        })
    }

    /**
     * Writes 1 to the reset point. Success and failure both lead to a serial re-read 30000 ms
     * later, so the result is judged by what the device then reports.
     */
    private fun sendClearDcdcCache(errorCount: Int){
        val point = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_DCDC_RESET_DEVICESN)
        if (point == null) {
            listener.setBatteryNumber(false, StringUtils.getString(R.string.重置电池信息点位异常))
            return
        }
        val cmd = Instruct.newWriteCmd(DeviceUtil.getAddress(), point.addr, 1)
        Timber.tag("DCDC").d("重置dcdc;请求:$cmd")
        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String> {
            override fun onSuccess(response: String?) {
                Timber.tag("DCDC").d("重置dcdc;数据:$response")
                ThreadUtils.runOnUiThreadDelayed(Runnable {
                    checkBatteryInfo()
                },30000)
            }

            override fun onFail(errorTag: String?, e: Exception?) {
                Timber.tag("DCDC").e(e, "重置dcdc;异常:$errorTag")
                ThreadUtils.runOnUiThreadDelayed(Runnable {
                    checkBatteryInfo()
                },30000)
            }

            override fun onStart() {
            }

            override fun onfinish() {
            }

        })
    }

    /**
     * This is the last step of a save: the fresh list reaches listener.getBatteryInfo, which is
     * how a completed save is reported here, since saveBatteryInfo on the listener is only ever
     * called with false.
     */
    private fun checkBatteryInfo() {
        val list: MutableList<DCDCAddressBean> = ArrayList()
        val batteryListener = object : BatteryListener {
            override fun getBatteryInfo(info: DCDCAddressBean) {
                list.add(info)
            }

            override fun getComplete() {
                listener.getBatteryInfo(list)
            }

        }
        requestDCDCBatteryInfo(PointUIType.MODULE_DCDC_QUERY_DEVICESN_1, batteryListener, 0)
    }
}
