/*
 * Reports a setting result: success carries an address string, and fail carries a reason.
 */
package com.zallavia.local.util.analysis

interface SettingDataListener {
    fun success(address: String)
    fun fail(reason: String?)
}
