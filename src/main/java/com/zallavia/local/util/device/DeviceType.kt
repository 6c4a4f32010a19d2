package com.zallavia.local.util.device

/**
 * 设备类型
 */
enum class DeviceType {
    //逆变器设备
    INVERTER_DEVICE,

    //多联机
    KC541_DEVICE,

    //多联机子设备页面
    KC541_SUB_DEVICE,

    //控制组设备
    GROUP_CONTROL_DEVICE
}
