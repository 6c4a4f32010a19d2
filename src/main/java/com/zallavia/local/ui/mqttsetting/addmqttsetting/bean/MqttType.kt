/*
 * Lists the MQTT form fields that AddMQTTSettingVm.checkInput validates, each with its own rule.
 */
package com.zallavia.local.ui.mqttsetting.addmqttsetting.bean

public enum class MqttType {
    TYPE_CLIENT_ID,
    TYPE_USER_NAME,
    TYPE_PASSWORD,
    TYPE_ADDRESS_URL,
    TYPE_PORT,
    TYPE_ADDRESS_METHOD,
    TYPE_ENCRYPTION,
    TYPE_PROTOCOL,
    TYPE_SERVER_CERTIFICATE,
    TYPE_CLIENT_CERTIFICATE,
    TYPE_CLIENT_KEY_FILE
}
