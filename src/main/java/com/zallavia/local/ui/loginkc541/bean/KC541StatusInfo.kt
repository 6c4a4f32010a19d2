/*
 * The fields are nullable, so a field missing from the reply stays null rather than 0.
 */
package com.zallavia.local.ui.loginkc541.bean

/**
 * KC541 /app/getStatusInfo 应答：系统语言、升级状态、设备时间（登录鉴权用）
 */
class KC541StatusInfo {
    var language: Int? = null
    var upgrade_status: Int? = null
    var gm_time: Long? = null
}
