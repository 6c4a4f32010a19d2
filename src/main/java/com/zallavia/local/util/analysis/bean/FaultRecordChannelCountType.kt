/*
 * Decodes a 13-register channel-info reply into a ChannelBean stored as bean.data. success is set
 * only when all 26 bytes are present; a null or shorter payload leaves the result unsuccessful and
 * data unset.
 */
package com.zallavia.local.util.analysis.bean

import com.zallavia.local.ui.faultrecord.detail.bean.ChannelBean
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean

/**
 * 录波通道信息（13 个寄存器）：通道数（1）、采样点数（2，高字在前）、故障点标题（10，文本）；data 为 ChannelBean
 */
class FaultRecordChannelCountType(requestData: String?, resultData: String?, listener: AnalysisListener?) :
    IAnalysis(requestData, resultData, listener) {
    override fun customAnalysis(bean: AnalysisResultBean) {
        val bytes = bean.dataBytes ?: return
        // 26 bytes are 13 registers: 2 bytes of count, 4 of sampling points, 20 of title.
        if (bytes.size < 26) return
        bean.data = ChannelBean().apply {
            channelCount = ByteUtils.bytes2Int(ByteUtils.subArray(bytes, 0, 2))
            samplingCount = ByteUtils.bytes2Int(ByteUtils.subArray(bytes, 2, 4))
            // The title is bytes 6 to 25, with NUL padding stripped from the end.
            faultAddressTitle = String(ByteUtils.subArray(bytes, 6, 20), Charsets.UTF_8).trimEnd('\u0000')
        }
        bean.success = true
    }
}
