/*
 * Holds one process-wide model string, empty until setModel is called, and tests it against two
 * fixed names.
 */
package com.zallavia.local.util

object ModelUtil {

    fun isWifiModel(): Boolean {
        return model == "wifi_model"
    }

    fun isBluetoothModel(): Boolean {
        return model == "bluetooth_model"
    }

    private var model = ""
    fun getModel() = model
    fun setModel(model: String) { this.model = model }

    /**是否是加密模式*/
    var encryptionMode = false
}
