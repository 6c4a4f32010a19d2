package com.zallavia.local.ui.serialportconfiguration.bean

/**
 * @Description:DebugType
 */
enum class DebugType{
    // 转发南向数据
    TYPE_DEBUG_SOUTHWARD,
    // 测试命令
    TYPE_DEBUG_COMMAND,
}
