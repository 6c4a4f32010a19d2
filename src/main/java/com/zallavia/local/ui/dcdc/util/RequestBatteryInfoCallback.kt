/*
 * Acts as the HTTP callback for one battery serial block read. On success, the reply text goes to
 * AnalysisBlock together with the block point and command, and the analysis result goes to the
 * listener from getAnalysisListener. On failure, that listener gets a null result, so a transport
 * failure looks the same as a failed analysis. Subclasses supply the listener, and the constructor
 * carries the chain state pointType, errorCount and batteryListener into it.
 */
package com.zallavia.local.ui.dcdc.util

import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.dcdc.listener.BatteryListener
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.bean.AnalysisBlock
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean

/**
 * 读取电池串号块的应答：解析后交给 getAnalysisListener 的结果处理，通讯失败按空结果处理
 * （子类自己再写出 SimpleCallback<String>：ZallaviaHttp 只从回调类自身的接口取应答类型）
 */
abstract class RequestBatteryInfoCallback<T>(
    private val cmd: String?,
    private val pointType: Int,
    private val point: BlockPointBean,
    private val batteryListener: BatteryListener?,
    private val errorCount: Int
) : SimpleCallback<T> {

    abstract fun getAnalysisListener(pointType: Int, cmd: String?, point: BlockPointBean, batteryListener: BatteryListener?, errorCount: Int): AnalysisListener

    override fun onSuccess(t: T) {
        // A null reply is passed as null text rather than the string "null", because the safe call
        // skips toString.
        AnalysisBlock(point, cmd, t?.toString(), getAnalysisListener(pointType, cmd, point, batteryListener, errorCount)).startAnalysis()
    }

    override fun onFail(error: String?, e: Exception?) {
        // Builds a fresh listener for each failure and passes a null result to its getResult.
        getAnalysisListener(pointType, cmd, point, batteryListener, errorCount).getResult(null)
    }
}
