/*
 * Reads one channel's samples package by package through HttpThroughUtil: each step writes the
 * channel and package number to the wave query point, reads the point back, parses it with
 * FaultRecordChannelDataType and appends the samples to waveData. Each parsed chunk also goes to
 * listener.channelData, so the receiver gets packages as they arrive while waveData gathers the
 * whole channel. The next package is only requested after the previous one parsed, and a failed
 * step is retried up to three more times before fail. Work stops once stopRequestData is called or
 * FaultRecordUtil.startTimeDetailData turns false.
 */
package com.zallavia.local.ui.faultrecord.bean

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.faultrecord.detail.bean.ChannelBean
import com.zallavia.local.ui.faultrecord.listener.FaultRecordListener
import com.zallavia.local.ui.faultrecord.util.FaultRecordUtil
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.FaultRecordChannelDataType
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointUIType

/**
 * 按包读取一个录波通道的波形：写入通道号与包编号，再读取数据块，直到读满采样点数、遇到空包或被停止
 */
class RequestFaltWaveBean(
    private val channel: ChannelBean?,
    private val waveData: FaultWaveBean,
    item: FaultRecordItemBean,
    private val listener: FaultRecordListener
) {
    private var stopped = false
    /**
     * Checked before each request and in each callback, so a stop takes effect at the next step,
     * not in the middle of a request.
     */
    private val stop get() = stopped || !FaultRecordUtil.startTimeDetailData

    fun requestFaltWaveData() {
        requestPackage(0, 0)
    }

    fun stopRequestData() {
        stopped = true
    }

    /**
     * Errors reach the listener as a FaultWaveBean that carries only errorTip.
     */
    private fun fail() = listener.channelData(FaultWaveBean(StringUtils.getString(R.string.波形读取状态异常)))

    private fun requestPackage(packageNumber: Int, errorCount: Int) {
        val point = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_FAULT_RECORD_WAVE_DATA_QUERY)
        // Channel defaults to 1 when no ChannelBean was given.
        val current = channel?.channel ?: 1
        // A missing protocol point is reported as a failure; a stop returns without reporting.
        if (point == null || stop) {
            if (point == null) fail()
            return
        }
        // Writes two registers from point.addr: the channel, then the package number.
        val select = Instruct.newWriteCmd(DeviceUtil.getAddress(), point.addr, point.addr + 1, intArrayOf(current, packageNumber))
        HttpThroughUtil.requestData(select, callback = object : SimpleCallback<String> {
            override fun onSuccess(t: String?) {
                // Checked again because the write may finish after a stop.
                if (stop) return
                val read = Instruct.newReadCmd(DeviceUtil.getAddress(), point.funcode, point.addr, point.regCount)
                HttpThroughUtil.requestData(read, callback = object : SimpleCallback<String> {
                    override fun onSuccess(t: String?) {
                        FaultRecordChannelDataType(read, t, object : AnalysisListener {
                            override fun getResult(result: AnalysisResultBean?) {
                                if (stop) return
                                val chunk = result?.data as? FaultWaveBean
                                when {
                                    chunk == null -> retry(packageNumber, errorCount)
                                    // An empty package ends the read with nothing more reported,
                                    // even if fewer than samplingCount samples arrived.
                                    chunk.packageData.isEmpty() -> Unit
                                    else -> {
                                        waveData.channel = current
                                        waveData.package_number = chunk.package_number
                                        waveData.packageData.addAll(chunk.packageData)
                                        // Gives the chunk the whole wave's cache key before it is
                                        // passed on.
                                        chunk.deviceSnAndTime = waveData.deviceSnAndTime
                                        listener.channelData(chunk)
                                        // Continues while the total is below samplingCount, with
                                        // errorCount reset; for example samplingCount 1000 and
                                        // 400-sample packages read packages 0, 1 and 2 and stop at
                                        // 1200. With no ChannelBean the target is 0, so only
                                        // package 0 is read.
                                        if (waveData.packageData.size < (channel?.samplingCount ?: 0)) {
                                            requestPackage(packageNumber + 1, 0)
                                        }
                                    }
                                }
                            }
                        }).startAnalysis()
                    }

                    override fun onFail(error: String?, e: Exception?) = retry(packageNumber, errorCount)
                })
            }

            override fun onFail(error: String?, e: Exception?) = retry(packageNumber, errorCount)
        })
    }

    private fun retry(packageNumber: Int, errorCount: Int) {
        if (stop) return
        // errorCount counts attempts at the same package from 0, so failures at counts 0 to 3 give
        // four attempts before fail.
        if (errorCount >= 3) fail() else requestPackage(packageNumber, errorCount + 1)
    }
}
