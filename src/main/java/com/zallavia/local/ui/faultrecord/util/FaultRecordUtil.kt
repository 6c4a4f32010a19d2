/*
 * Drives the device's fault-record workflows by sending register commands through HttpThroughUtil
 * and reporting every outcome to the single `listener`. Listing works in two steps: it writes the
 * page window, then reads the list back one second later. A record's detail is a chain of steps.
 * `requestReCordChannelCount(item)` stores the item and writes its time. It then polls the
 * percentage until it reaches 100, waits three seconds, and polls the status until it reads 2.
 * After that it reads the channel info, and `requestSetChannelWaveData` starts fetching the wave
 * for one channel. The polling loops continue only while `startTimeDetailData` is true, and
 * `requestSetChannelWaveData` needs `faultRecordItemBean` to have been set by an earlier call to
 * `requestReCordChannelCount`.
 */
package com.zallavia.local.ui.faultrecord.util

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.R
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.faultrecord.bean.FaultRecordItemBean
import com.zallavia.local.ui.faultrecord.bean.FaultRecordListBean
import com.zallavia.local.ui.faultrecord.bean.FaultWaveBean
import com.zallavia.local.ui.faultrecord.bean.RequestFaltWaveBean
import com.zallavia.local.ui.faultrecord.detail.bean.ChannelBean
import com.zallavia.local.ui.faultrecord.listener.FaultRecordListener
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.AnalysisAddress
import com.zallavia.local.util.analysis.bean.FaultRecordChannelCountType
import com.zallavia.local.util.analysis.bean.FaultRecordCountType
import com.zallavia.local.util.analysis.bean.FaultRecordDataType
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import timber.log.Timber

/**
 * 类描述：故障录波工具类
 */
object FaultRecordUtil {

    /**
     * Assigned only when `requestReCordChannelCount` receives a non-null item.
     * `requestSetChannelWaveData` reads it without a check, so calling that method before any
     * record has been selected throws `UninitializedPropertyAccessException`.
     */
    private lateinit var faultRecordItemBean: FaultRecordItemBean
    /**
     * Keeps the wave fetcher that is currently running, so that a new channel request can stop it
     * before replacing it.
     */
    private var requestFaltWaveBean: RequestFaltWaveBean? = null
    /**
     * One `FaultWaveBean` instance is reused for every channel request; each new request clears
     * its `packageData` and rewrites its `deviceSnAndTime`, and does not allocate a new bean.
     */
    private var faultWaveData = FaultWaveBean()
    /**
     * Gates the detail polling loops. While it is false, percentage results are dropped and status
     * polling stops rescheduling itself. This object never sets it, so the caller has to set it to
     * true before a detail read and can set it to false to end the polling.
     */
    var startTimeDetailData: Boolean = false

    val listener: FaultRecordListener = FaultRecordUtilListener()

    /**
     * Request record list.
     *
     * @param bean the bean
     */
    fun requestRecordList(bean: FaultRecordListBean?) {
        // A null page request is answered at once with null record data, and no command is sent.
        if (bean == null) {
            listener.recordData(null)
            return
        }
        val point = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_FAULT_RECORD_LIST_SET)
        if (point == null) {
            listener.recordData(null)
            return
        }
        // Builds a configuration command that carries the start index and the page size; the
        // device is expected to prepare that window for the list query that follows.
        val data = Instruct(DeviceUtil.getAddress(), point.funcode, point.addr, point.regCount).toFaultRecordConfigCmdHexString(bean.index, bean.pageSize)
        Timber.tag("FaultRecord").d("设置;开始：" + bean.index + "；长度：" + bean.pageSize)
        HttpThroughUtil.requestData(data, callback = object : SimpleCallback<String> {
            override fun onStart() {
            }

            override fun onfinish() {
            }

            // The write counts as acknowledged only when the reply parses to an address String.
            // Any other parse result reports null record data and skips the read.
            override fun onSuccess(str: String) {
                AnalysisAddress(null, str, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        val data1 = result?.data
                        when (data1) {
                            is String -> {
                                Timber.tag("FaultRecord").d(";地址:$data1")
                                // The one-second wait gives the device time to apply the page
                                // window before `requestRecordListData` reads the list with the
                                // same bean.
                                ThreadUtils.runOnUiThreadDelayed({ requestRecordListData(bean) }, 1000)
                            }

                            else -> {
                                listener.recordData(null)
                            }
                        }
                    }
                }).startAnalysis()
            }

            // A transport failure ends the listing with null record data and does not retry.
            override fun onFail(point: String?, e: Exception?) {
                Timber.tag("FaultRecord").d("设置读取记录;错误:$data")
                listener.recordData(null)
            }
        })
    }

    /**
     * Request re cord count.
     */
    fun requestReCordCount() {
        // If the protocol has no point for the total, the count is reported as 0 and no request is
        // made.
        val point = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_FAULT_RECORD_TOTAL_NUMBER)
        if (point == null) {
            listener.recordCount(0)
            return
        }
        val data = Instruct.newReadCmd(DeviceUtil.getAddress(), point.funcode, point.addr, point.regCount)
        HttpThroughUtil.requestData(data, callback = object : SimpleCallback<String> {
            override fun onStart() {
            }

            override fun onfinish() {
            }

            override fun onSuccess(str: String) {
                // Parsing the reply and reporting the result are handed off to
                // `FaultRecordCountType` together with `RequestReCordCountListener`.
                FaultRecordCountType(null, str, RequestReCordCountListener(this@FaultRecordUtil)).startAnalysis()
            }

            override fun onFail(point: String?, e: Exception?) {
                listener.recordCount(0)
            }
        })
    }

    /**
     * Request re cord list data.
     *
     * @param bean the bean
     */
    internal fun requestRecordListData(bean: FaultRecordListBean) {
        // If the query point is missing, this step reports `recordCount(0)`; a transport failure
        // further down reports `recordData(null)`.
        val point = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_FAULT_RECORD_LIST_QUERY)
        if (point == null) {
            listener.recordCount(0)
            return
        }
        val data = Instruct.newReadCmd(DeviceUtil.getAddress(), point.funcode, point.addr, point.regCount)
        HttpThroughUtil.requestData(data, callback = object : SimpleCallback<String> {
            override fun onStart() {
            }

            override fun onfinish() {
            }

            override fun onSuccess(str: String) {
                // Decoding the list reply is handed off to `FaultRecordDataType` together with
                // `RequestRecordListDataListener`.
                FaultRecordDataType(null, str, RequestRecordListDataListener(this@FaultRecordUtil)).startAnalysis()
            }

            override fun onFail(point: String?, e: Exception?) {
                listener.recordData(null)
                Timber.tag("FaultRecord").d(e, "读取时间数据异常:$point")
            }
        })
    }

    /**
     * Request re cord channel count.
     *
     * @param faultRecordItemBean the fault record item bean
     */
    fun requestReCordChannelCount(faultRecordItemBean: FaultRecordItemBean?) {
        // A null item is reported as a channel-count error, and `faultRecordItemBean` keeps its
        // previous value.
        if (faultRecordItemBean == null) {
            listener.channelCount(ChannelBean(StringUtils.getString(R.string.下发波形时间异常)))
            return
        }
        // Stores the record, which `requestSetChannelWaveData` uses later to build the wave key
        // and the fetcher.
        this.faultRecordItemBean = faultRecordItemBean
        requestChannelTime(faultRecordItemBean)
    }

    private fun requestChannelTime(faultRecordItemBean: FaultRecordItemBean) {
        val point = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_FAULT_RECORD_TIME_SET)
        if (point == null) {
            listener.channelCount(ChannelBean(StringUtils.getString(R.string.下发波形点位异常)))
            return
        }
        // Writes the record's `timeByte` across the inclusive register range from `addr` to `addr
        // + regCount - 1`. For example, `addr` 100 with `regCount` 4 writes registers 100 to 103.
        val data = Instruct.newWriteCmdNoZero(DeviceUtil.getAddress(), point.addr, point.addr + point.regCount - 1, faultRecordItemBean.timeByte)
        HttpThroughUtil.requestData(data, callback = object : SimpleCallback<String> {
            override fun onStart() {
            }

            override fun onfinish() {
            }

            override fun onSuccess(str: String) {
                AnalysisAddress(null, str, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        val data1 = result?.data
                        when (data1) {
                            is String -> {
                                Timber.tag("FaultRecord").d("设置时间;地址:$data1")
                                // Once the time write is acknowledged, percentage polling starts
                                // with an error count of 0.
                                readWavePercentageForCount(0)
                            }

                            else -> {
                                listener.channelCount(ChannelBean(StringUtils.getString(R.string.下发波形时间异常)))
                            }
                        }
                    }
                }).startAnalysis()
            }

            override fun onFail(point: String?, e: Exception?) {
                Timber.tag("FaultRecord").d("设置时间;错误:$data")
                listener.channelCount(ChannelBean(StringUtils.getString(R.string.下发波形时间异常)))
            }
        })
    }

    /**
     * Request wave status.
     *
     * @param errorCount the error count
     */
    internal fun requestWaveStatus(errorCount: Int) {
        // Status values as handled here: 2 means ready, 3 means failure, and any other integer
        // means still busy.
        val point = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_FAULT_RECORD_TIME_QUERY)
        if (point == null) {
            listener.recordCount(0)
            return
        }
        val data = Instruct.newReadCmd(DeviceUtil.getAddress(), point.funcode, point.addr, point.regCount)
        HttpThroughUtil.requestData(data, callback = object : SimpleCallback<String> {
            override fun onStart() {
            }

            override fun onfinish() {
            }

            override fun onSuccess(str: String) {
                FaultRecordCountType(null, str, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        Timber.tag("FaultRecord").d("波形读取进度:" + result?.data)
                        // On a busy status the poll is scheduled again after one second, with the
                        // error count reset to 0. The loop ends without any callback as soon as
                        // `startTimeDetailData` becomes false.
                        when (val data = result?.data) {
                            is Int -> {
                                when (data) {
                                    2 ->
                                        //状态为2时读取通道数量
                                        requestReCordChannelCount(0)

                                    3 ->
                                        listener.channelCount(ChannelBean(StringUtils.getString(R.string.读取波形状态失败)))

                                    else -> {
                                        if (!startTimeDetailData) return
                                        ThreadUtils.runOnUiThreadDelayed({ requestWaveStatus(0) }, 1000)
                                    }
                                }
                            }

                            else -> {
                                // A reply that does not parse to an Int is retried at once with no
                                // delay. Starting from 0, the error counts 1, 2 and 3 are tried
                                // before the error is reported, so it takes four bad replies in a
                                // row.
                                if (errorCount >= 3) {
                                    listener.channelCount(ChannelBean(StringUtils.getString(R.string.波形读取状态异常)))
                                } else {
                                    requestWaveStatus(errorCount + 1)
                                }
                            }
                        }
                    }
                }).startAnalysis()
            }

            override fun onFail(point: String?, e: Exception?) {
                Timber.tag("FaultRecord").d(e, "波形读取进度:错误：$point")
                // Transport failures have a separate, larger budget: starting from 0, the eleventh
                // failure in a row reports the error.
                if (errorCount >= 10) {
                    listener.channelCount(ChannelBean(StringUtils.getString(R.string.波形读取状态异常)))
                } else {
                    requestWaveStatus(errorCount + 1)
                }
            }
        })
    }

    /**
     * Read wave percentage for count.
     *
     * @param errorCount the error count
     */
    internal fun readWavePercentageForCount(errorCount: Int) {
        // Polls the device's progress while it prepares the selected record's wave.
        val point = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_FAULT_RECORD_PERCENTAGE)
        if (point == null) {
            listener.channelCount(ChannelBean(StringUtils.getString(R.string.波形百分比点位异常)))
            return
        }
        val data = Instruct.newReadCmd(DeviceUtil.getAddress(), point.funcode, point.addr, point.regCount)
        HttpThroughUtil.requestData(data, callback = object : SimpleCallback<String> {
            override fun onStart() {
            }

            override fun onfinish() {
            }

            override fun onSuccess(str: String) {
                FaultRecordCountType(null, str, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        Timber.tag("FaultRecord").d("波形读取百分比:" + result?.data)
                        // This check runs before any progress is reported, so clearing the flag
                        // stops both the updates and the loop.
                        if (!startTimeDetailData) return
                        when (val data = result?.data) {
                            is Int -> {
                                listener.channelCountProgress(data)
                                // Below 100 the next read is issued immediately and the error
                                // count is kept as it is. Because a good reply never resets the
                                // count, parse and transport errors add up over the whole polling
                                // run.
                                if (data == 100) {
                                    //延时3秒后查询波形状态
                                    ThreadUtils.runOnUiThreadDelayed({ requestWaveStatus(0) }, 3000)
                                } else {
                                    readWavePercentageForCount(errorCount)
                                }
                            }
                            else ->
                                if (errorCount >= 10) {
                                    listener.channelCount(ChannelBean(StringUtils.getString(R.string.波形百分比读取异常)))
                                } else {
                                    readWavePercentageForCount(errorCount + 1)
                                }
                        }
                    }
                }).startAnalysis()
            }

            override fun onFail(point: String?, e: Exception?) {
                Timber.tag("FaultRecord").d(e, "波形读取进度:错误：$point")
                if (errorCount >= 10) {
                    listener.channelCount(ChannelBean(StringUtils.getString(R.string.波形百分比读取异常)))
                } else {
                    readWavePercentageForCount(errorCount + 1)
                }
            }
        })
    }

    /**
     * Reads the channel information once the status poll has returned 2.
     */
    private fun requestReCordChannelCount(errorCount: Int) {
        val point = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_FAULT_RECORD_WAVE_NUMBER)
        if (point == null) {
            listener.channelCount(ChannelBean(StringUtils.getString(R.string.通道数量点位异常)))
            return
        }
        // The read length is fixed at 13 registers, whatever the point's own `regCount` says.
        val data = Instruct.newReadCmd(DeviceUtil.getAddress(), point.funcode, point.addr, 13)
        HttpThroughUtil.requestData(data, callback = object : SimpleCallback<String> {
            override fun onStart() {
            }

            override fun onfinish() {
            }

            override fun onSuccess(str: String) {
                Timber.tag("FaultRecord").d("读取通道数量：$str")
                // The reply is decoded by `FaultRecordChannelCountType`. Only a `ChannelBean`
                // result is passed on as is; any other result becomes an error bean.
                FaultRecordChannelCountType(null, str, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        when (val data = result?.data) {
                            is ChannelBean ->
                                listener.channelCount(data)
                            else ->
                                listener.channelCount(ChannelBean(StringUtils.getString(R.string.通道信息读取异常)))
                        }
                    }
                }).startAnalysis()
            }

            override fun onFail(point: String?, e: Exception?) {
                // Only transport failures are retried, and immediately: starting from 0, four
                // attempts are made before the error is reported. A reply that does not decode is
                // reported at once.
                if (errorCount >= 3) {
                    listener.channelCount(ChannelBean(StringUtils.getString(R.string.通道信息读取异常)))
                } else {
                    requestReCordChannelCount(errorCount + 1)
                }
            }
        })
    }

    /**
     * Request set channel wave data.
     *
     * @param channel the channel
     */
    fun requestSetChannelWaveData(channel: ChannelBean?) {
        // A null channel is reported as a wave error, and the shared buffer and the running
        // fetcher are left untouched.
        if (channel == null) {
            //数据无效
            listener.channelData(FaultWaveBean(StringUtils.getString(R.string.波形通道点位异常)))
            return
        }
        // Clears the packages left over from the previous channel, because the same
        // `faultWaveData` instance is passed to the new fetcher.
        faultWaveData.packageData.clear()
        // Builds the key as "sn:time:channel" from the protocol SN, the selected record's time and
        // the channel.
        faultWaveData.deviceSnAndTime = ProtocolUtil.getSn() + ":" + faultRecordItemBean.time + ":" + channel.channel
        // Stops the previous fetcher first, so that it does not keep feeding the shared
        // `faultWaveData` or the listener after the switch.
        if (requestFaltWaveBean != null) {
            requestFaltWaveBean!!.stopRequestData()
        }
        // The new fetcher shares `faultWaveData` and `listener` with this object and starts
        // requesting at once.
        requestFaltWaveBean = RequestFaltWaveBean(channel, faultWaveData, faultRecordItemBean, listener)
        requestFaltWaveBean!!.requestFaltWaveData()
    }
}
