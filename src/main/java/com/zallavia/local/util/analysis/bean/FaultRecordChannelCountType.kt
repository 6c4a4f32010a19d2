package com.zallavia.local.util.analysis.bean

import com.zallavia.local.util.analysis.AnalysisListener

/**
 * 录波通道包数量：与记录条数同为单个寄存器
 */
class FaultRecordChannelCountType(requestData: String?, resultData: String?, listener: AnalysisListener?) :
    FaultRecordCountType(requestData, resultData, listener)
