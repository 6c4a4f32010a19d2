package com.zallavia.local.ui.selectmode.bean

/**
 * NONE is the default before any check has run.
 */
enum class LocalProtocolStatus {
    NONE,               // 默认状态
    NO_NEED_UPDATE,     // 已经是最新协议，无需更新
    WAIT_UPDATE,        // 等待更新
    UPDATING,           // 正在更新
    UPDATE_SUCCESS,     // 更新成功
    UPDATE_FAIL,        // 更新失败
    NEED_UPDATE,        // 需要更新
    CHECK_ING,          // 正在检查
    CHECK_FAIL,         // 检查失败
}
