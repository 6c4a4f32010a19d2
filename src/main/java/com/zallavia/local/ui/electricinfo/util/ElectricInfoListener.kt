package com.zallavia.local.ui.electricinfo.util

import com.zallavia.local.util.protocol.analysis.bean.PointBean

/**
 * 电量统计读取结果（失败时为 null）
 */
interface ElectricInfoListener {
    fun electricData(data: PointBean?)
}
