package com.zallavia.local.ui.serverparameter.bean

/**
 * @Description:ServerParameterType
 */
enum class ServerParameterType {
    // 远程服务器A的地址类型
   TYPE_ADDRESS_TYPE_SERVER_A,
    // 远程服务器B的地址类型
    TYPE_ADDRESS_TYPE_SERVER_B,

    // 远程服务器A的协议类型
    TYPE_PROTOCOL_TYPE_SERVER_A,
    // 远程服务器B的协议类型
    TYPE_PROTOCOL_TYPE_SERVER_B,

    // 远程服务器A的地址 URL
    TYPE_ADDRESS_URL_SERVER_A,
    // 远程服务器B的地址 URL
    TYPE_ADDRESS_URL_SERVER_B,

    // 远程服务器A的地址 IP
    TYPE_IP_ADDRESS_SERVER_A,
    // 远程服务器B的地址 IP
    TYPE_IP_ADDRESS_SERVER_B,

    // 远程服务器A的Port
    TYPE_PORT_SERVER_A,
    // 远程服务器B的Port
    TYPE_PORT_SERVER_B,

    // 远程服务器A的Manufacturer
    TYPE_MANUFACTURER_SERVER_A,
    // 远程服务器B的Manufacturer
    TYPE_MANUFACTURER_SERVER_B,

    // 远程服务器A的Token
    TYPE_TOKEN_SERVER_A,
    // 远程服务器B的Token
    TYPE_TOKEN_SERVER_B,

    // DNS1
    TYPE_DNS1,
    // DNS2
    TYPE_DNS2
}
