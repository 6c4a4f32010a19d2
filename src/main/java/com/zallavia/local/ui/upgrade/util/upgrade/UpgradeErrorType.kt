/*
 * Holds the upgrade error codes as string constants on a singleton object, each being ERROR- plus
 * a five-digit number, grouped into blocks at 10000, 10100 and 10200.
 */
package com.zallavia.local.ui.upgrade.util.upgrade

/**
 * 升级错误类型
 */
object UpgradeErrorType {

    /**
     * These are plain val rather than const val, so callers read each value through the object's
     * getter instead of having it inlined at compile time.
     */
    val ERROR_TYPE_10000 = "ERROR-10000"
    val ERROR_TYPE_10001 = "ERROR-10001"
    val ERROR_TYPE_10100 = "ERROR-10100"
    val ERROR_TYPE_10101 = "ERROR-10101"
    val ERROR_TYPE_10102 = "ERROR-10102"
    val ERROR_TYPE_10103 = "ERROR-10103"
    val ERROR_TYPE_10104 = "ERROR-10104"
    val ERROR_TYPE_10105 = "ERROR-10105"
    val ERROR_TYPE_10106 = "ERROR-10106"
    val ERROR_TYPE_10107 = "ERROR-10107"
    val ERROR_TYPE_10108 = "ERROR-10108"
    val ERROR_TYPE_10200 = "ERROR-10200"
    val ERROR_TYPE_10201 = "ERROR-10201"
    val ERROR_TYPE_10202 = "ERROR-10202"

}
