/*
 * Events BluetoothCommunicationDevice raises for a device: complete reply frames as hex, notify
 * outcome, and write outcome (a failure also raises communicationFailure). It also reports a
 * missing read or write characteristic.
 */
package com.zallavia.local.util.analysis.bluetooth.listener

import com.clj.fastble.data.BleDevice

interface BluetoothCommunicationListener {
    fun receivedData(device: BleDevice, receivedData: String)
    fun notifySuccess(device: BleDevice)
    fun notifyFail(device: BleDevice)
    fun writeDataFail(device: BleDevice, writeData: String, description: String)
    fun writeDataSuccess(device: BleDevice, writeData: String)
    fun communicationFailure(device: BleDevice)
    fun illegalDevice(device: BleDevice)
}
