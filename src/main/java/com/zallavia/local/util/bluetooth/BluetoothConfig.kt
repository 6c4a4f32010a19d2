/*
 * GATT service UUID and two read/write characteristic pairs. For reading and for writing
 * separately, BluetoothCommunicationDevice takes the unsuffixed UUID if present, otherwise the _1
 * one.
 */
package com.zallavia.local.util.bluetooth

/**
 * 设备蓝牙模块的服务与特征（两代模块的读写特征各一组）
 */
object BluetoothConfig {
    const val BLE_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb"
    const val BLE_READ_CHARACTER_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb"
    const val BLE_WRITE_CHARACTER_UUID = "0000ffe2-0000-1000-8000-00805f9b34fb"
    const val BLE_READ_CHARACTER_UUID_1 = "0000ffe3-0000-1000-8000-00805f9b34fb"
    const val BLE_WRITE_CHARACTER_UUID_1 = "0000ffe4-0000-1000-8000-00805f9b34fb"
}
