/*
 * Integer constants in three groups; the values restart in each group, so a value of 1 means
 * something different in each group and must only be compared within its own group.
 */
package com.zallavia.local.ui.systemmodekc541.bean

/**
 * KC541 系统模式、从机连接状态与输入校验类型
 */
object SystemModeType {
    const val SINGLE_MODE = 0
    const val MULTI_MODE = 1
    const val INDEPENDENT_MODE = 2

    const val LINK_STATUS_NOT_CONNECT = 0
    const val LINK_STATUS_SUCCESS = 1
    const val LINK_STATUS_FAIL = 2

    const val SINGLE_MACHINE_EDIT_SERIALNUMBER = 1
    const val MULTI_MACHINE_EDIT_SERIALNUMBER = 2
    const val SINGLE_MACHINE_HOST_PORT_NUMBER = 3
}
