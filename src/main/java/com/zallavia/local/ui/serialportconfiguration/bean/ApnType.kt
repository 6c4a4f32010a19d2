/*
 * Four APN setting kinds; checkInput picks its validation rule by kind.
 */
package com.zallavia.local.ui.serialportconfiguration.bean

/**
 * @Description: ApnType
 */
enum class ApnType{
    TYPE_APN_NAME,
    TYPE_USER_NAME,
    TYPE_PASSWORD,
    TYPE_AUTH_ENTICATION
}
