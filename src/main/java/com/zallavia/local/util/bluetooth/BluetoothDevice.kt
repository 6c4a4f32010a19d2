/*
 * Holds one shared, mutable BLE device type along with the GATT characteristics used to read and
 * write data.
 */
package com.zallavia.local.util.bluetooth

import android.bluetooth.BluetoothGattCharacteristic

enum class BluetoothDevice {
    INSTANCE;

    //设备类型
    var bleType = 0

    //蓝牙收数接口
    var readCharacteristic: BluetoothGattCharacteristic? = null

    //蓝牙发数据接口
    var writeCharacteristic: BluetoothGattCharacteristic? = null

}
