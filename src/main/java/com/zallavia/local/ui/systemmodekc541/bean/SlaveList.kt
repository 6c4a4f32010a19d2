/*
 * Plain nullable record of one slave unit, filled field by field.
 */
package com.zallavia.local.ui.systemmodekc541.bean

/**
 * 多机模式下的一台从机：SN、IP、连接状态（SystemModeType.LINK_STATUS_*）
 */
class SlaveList {
    var slaveSN: String? = null
    var slaveIP: String? = null
    var linkStatus: Int? = null
}
