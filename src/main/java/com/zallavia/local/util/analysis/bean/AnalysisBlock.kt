/*
 * Maps the reply's register bytes onto the points of one block through the protocol helper,
 * producing a list of points.
 */
package com.zallavia.local.util.analysis.bean

import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean

/**
 * 分块数据：按协议把寄存器数据刷新到分块内的测点，data 为测点列表
 */
class AnalysisBlock(
    val blockPoint: BlockPointBean,
    requestData: String?,
    resultData: String?,
    listener: AnalysisListener?
) : IAnalysis(requestData, resultData, listener) {
    override fun customAnalysis(bean: AnalysisResultBean) {
        // When the helper returns null or no point list, the method exits early and success stays
        // false.
        bean.data = ProtocolUtil.refreshPointBeanListResult(blockPoint, bean.dataBytes)?.pointList ?: return
        bean.success = true
    }
}
