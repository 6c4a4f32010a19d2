package com.zallavia.local.ui.serialportconfiguration.bean

/**
 * @Description: UartType
 */
enum class UartType {
    /**
     * Identifies which serial setting is being chosen or edited.
     */
    TYPE_BAUD_RATE,
    // 数据位
    TYPE_DATA_BIT,
    // 停止位
    TYPE_STOP_BIT,
    // 校验位
    TYPE_CHECK_BIT
}
