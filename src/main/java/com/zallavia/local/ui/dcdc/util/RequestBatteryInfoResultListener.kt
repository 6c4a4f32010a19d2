package com.zallavia.local.ui.dcdc.util

import com.zallavia.local.ui.dcdc.listener.BatteryListener
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean

/**
 * 电池串号块的解析结果：成功即结束读取链，失败时最多重读 3 次
 */
class RequestBatteryInfoResultListener(
    private val cmd: String?,
    private val pointType: Int,
    private val point: BlockPointBean,
    private val batteryListener: BatteryListener?,
    private val util: DCDCUtil,
    private val errorCount: Int
) : AnalysisListener {
    override fun getResult(result: AnalysisResultBean?) {
        if (result?.success != true && errorCount < 3) {
            util.requestDCDCBatteryInfo(pointType, batteryListener, errorCount + 1)
        } else {
            batteryListener?.getComplete()
        }
    }
}
