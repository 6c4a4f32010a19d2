/*
 * Single callback taking untyped data, so receivers must cast the result.
 */
package com.zallavia.local.ui.electricinfo.util

/**
 * 电量统计读取结果（失败时为 null）
 */
interface ElectricInfoListener {
    fun electricData(data: Any?)
}
