/*
 * Reads history records from the device through HttpThroughUtil in stages. requestHistoryCount
 * reads the count point and hands the reply to RequestHistoryCountCallback. requestHistory sends a
 * record configuration built from the type, index and page count. When that reply parses to a
 * String, it waits 1.5 s and calls requestHistoryData, whose reply goes to
 * RequestHistoryDataCallback. Results reach the shared listener, and recordData(null) reports a
 * missing configuration or a failure. Manufacturer-role users get manufacturer-specific protocol
 * points whenever those points exist.
 */
package com.zallavia.local.ui.localhistory.util.history

import com.blankj.utilcode.util.ThreadUtils
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.localhistory.bean.RecordIndexBean
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.AnalysisAddress
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.role.RoleUtil
import timber.log.Timber

/**
 * Singleton shared by every caller.
 */
object HistoryUtil {

    /**
     * One listener instance serves every caller of this singleton, and the callbacks receive this
     * object so they can report through it.
     */
    val listener:HistoryListener = HistoryUtilListener()


    /**
     * 请求记录个数
     */
    fun requestHistoryCount(blockPointBean: BlockPointBean?, errorCount: Int = 0){
        // Without a point no request is made, and the listener is told the count is zero.
        if (blockPointBean==null){
            listener.recordCount(0)
            return
        }
        val params = Instruct.newReadCmd(DeviceUtil.getAddress(), blockPointBean.funcode, blockPointBean.addr,blockPointBean.regCount)
        HttpThroughUtil.requestData(params, callback = RequestHistoryCountCallback(params,this,errorCount,blockPointBean))
    }

    /**
     * 请求记录
     */
    fun requestHistory(recordCountBean: RecordIndexBean?, errorCount: Int = 0){
        var recordConfig = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_HISTORY_CONFIRG)
        // The manufacturer point replaces the generic one only when it is defined; otherwise the
        // generic point is kept.
        if (RoleUtil.isManufacturer()) {
            val manufacturerRole = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_HISTORY_CONFIRG_MANUFACTURER_ROLE)
            if (manufacturerRole != null) {
                    recordConfig = manufacturerRole
            }
        }
        // A missing configuration point or index bean ends the flow with recordData(null) and
        // sends no request.
        if (recordConfig==null || recordCountBean==null){
            listener.recordData(null)
            return
        }
        val params = Instruct(DeviceUtil.getAddress(), recordConfig.funcode, recordConfig.addr,recordConfig.regCount).toRecordConfigCmdHexString(recordCountBean.type,recordCountBean.index,recordCountBean.pageCount)
        HttpThroughUtil.requestData(params, callback = object : SimpleCallback<String> {
            override fun onStart() {
            }

            override fun onSuccess(result: String?) {
                AnalysisAddress(null,result, object : AnalysisListener{
                    override fun getResult(result: AnalysisResultBean?) {
                        result?.data?.let {
                            // Only a String result counts as an accepted configuration. A null
                            // result or any other type falls through to recordData(null).
                            if (it is String){
                                Timber.tag("History_Data").d(";地址:$it")
                                // Reading starts on the UI thread 1500 ms after the configuration
                                // reply, and the current errorCount is carried into the read.
                                ThreadUtils.runOnUiThreadDelayed({ requestHistoryData(recordCountBean,errorCount) },1500)
                                return
                            }
                        }
                        listener.recordData(null)
                    }

                }).startAnalysis()
            }

            override fun onFail(error: String?, e: Exception?) {
                Timber.tag("History_Data").d("设置读取记录;请求参数：${params}错误:http请求错误${error};错误次数：${errorCount}")
                // A first call with errorCount 0 is tried at most five times (errorCount 0 to 4).
                // When the attempt at 4 fails, 4 > 3 and the listener gets null.
                if (errorCount>3) {
                    listener.recordData(null)
                    return
                }
                requestHistory(recordCountBean,errorCount+1)
            }

            override fun onfinish() {
            }

        })
    }


    /**
     * 请求数据
     */
    fun requestHistoryData(recordCountBean: RecordIndexBean,errorCount: Int = 0){
        var recordPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_HISTORY_DATA)
        if (RoleUtil.isManufacturer()) {
            val manufacturerRole = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_HISTORY_DATA_MANUFACTURER_ROLE)
            if (manufacturerRole != null) {
                recordPoint = manufacturerRole
            }
        }
        if (recordPoint==null){
            listener.recordData(null)
            return
        }
        // The read length is 3 plus 6 per requested record. For example, pageCount 5 gives 3 + 30
        // = 33.
        var length = 3+ recordCountBean.pageCount*6
        var params = Instruct.newReadCmd(DeviceUtil.getAddress(), recordPoint.funcode, recordPoint.addr,length)
        Timber.tag("History_Data").d(";读取:请求：$params")
        HttpThroughUtil.requestData(params, callback = RequestHistoryDataCallback(recordCountBean,params,errorCount,this))
    }
}
