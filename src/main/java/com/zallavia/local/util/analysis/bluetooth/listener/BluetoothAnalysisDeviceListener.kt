/*
 * Callback for a mutable list of connected BleConnectDevice entries and for completion of the
 * analysis.
 */
package com.zallavia.local.util.analysis.bluetooth.listener

import com.zallavia.local.util.analysis.bluetooth.bean.BleConnectDevice

interface BluetoothAnalysisDeviceListener {
    fun getBluetoothDevice(devices: MutableList<BleConnectDevice>)
    fun completeAnalysis()
}
