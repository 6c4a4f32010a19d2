package com.zallavia.local.ui.faultrecord.bean

import java.io.Serializable

/**
 * 故障录波记录：时间文本与原始时间字节（写回设备选中该记录）
 */
class FaultRecordItemBean(val time: String?, val timeByte: ByteArray?) : Serializable
