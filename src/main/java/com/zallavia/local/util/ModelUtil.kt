package com.zallavia.local.util

enum class ModelUtil {
    INSTANCE;

    fun isWifiModel(): Boolean {
        return model == "wifi_model"
    }

    fun isBluetoothModel(): Boolean {
        return model == "bluetooth_model"
    }

    /**
     * Empty until assigned, so neither model check returns true.
     */
    var model = ""

    /**是否是加密模式*/
    var encryptionMode = false
}
