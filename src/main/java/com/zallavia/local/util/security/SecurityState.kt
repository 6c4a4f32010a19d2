package com.zallavia.local.util.security

/**
 * 网络安全参数状态
 */
enum class SecurityState {
    /* 不支持 */
    NOT_SUPPORTED,

    /* 开关关闭 */
    SWITCH_OFF,

    /* APP版本过低 */
    APP_VERSION_LOWER,

    /* 已启用 */
    ENABLED
}
