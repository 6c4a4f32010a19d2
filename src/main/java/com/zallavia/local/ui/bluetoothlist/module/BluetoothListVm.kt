/*
 * Scans through the BleManager singleton for BLE devices that advertise the configured service,
 * publishes them, and connects to the one the user picks. initBluetooth installs the scan rule
 * that later scans use, so it runs before startScan. Scanning restarts itself one second after
 * each finished scan as long as cannectDeviceStatus is false. cannectDevice sets that flag,
 * cancels the scan and connects, and the connect callbacks clear the flag again. Screen commands
 * such as dialogs and scan start or finish go out as BluetoothListAction values on mAction.
 */
package com.zallavia.local.ui.bluetoothlist.module

import android.bluetooth.BluetoothGatt
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.bluetoothlist.action.BluetoothListAction
import com.zallavia.local.util.bluetooth.BluetoothConfig
import timber.log.Timber
import java.util.UUID

class BluetoothListVm : BaseVM() {
    /**
     * True only while a connection attempt is pending; the delayed rescan checks it when it fires,
     * not when it is scheduled.
     */
    var cannectDeviceStatus = false
    val mAction: BaseLiveData<BluetoothListAction> = BaseLiveData()


    /**
     * Holds single device updates from onScanning, delivered with postValue, while devices holds
     * the full list from a finished scan.
     */
    val scanDevices = BaseLiveData<BleDevice>()
    val devices = BaseLiveData<List<BleDevice>>()
    val connectDevice = BaseLiveData<BleDevice?>()


    private fun dismissDialog() {
        mAction.value = BluetoothListAction("dismissWaitingDialog")
    }

    private fun showDialog(message: String) {
        mAction.value = BluetoothListAction("showWaitingDialog").apply {
            this.message = message
        }
    }


    fun dealWifiInfo(event: LocalEventBean) {
        if (event.type == "bluetooth_model") {

        }
    }

    fun initBluetooth() {
        val serviceUuids = arrayOf(UUID.fromString(BluetoothConfig.BLE_SERVICE))
        // Only devices advertising BLE_SERVICE pass the filter, and each scan times out after
        // 10000 ms.
        val scanRuleConfig = BleScanRuleConfig.Builder().setServiceUuids(serviceUuids)
                .setScanTimeOut(10000).build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
    }

    fun startScan() {
        try {
            BleManager.getInstance().scan(object : BleScanCallback() {
                override fun onScanFinished(scanResultList: MutableList<BleDevice>) {
                    // Keep scanning until a connection attempt starts
                    ThreadUtils.runOnUiThreadDelayed(Runnable { if (!cannectDeviceStatus) startScan() }, 1000)
                    // An empty result leaves the previously published list in place.
                    if (scanResultList.isNotEmpty()) {
                        devices.value = scanResultList.toMutableList()
                    }
                }

                override fun onScanStarted(success: Boolean) {
                    mAction.value = BluetoothListAction("start_scan")
                }

                override fun onScanning(bleDevice: BleDevice) {
                    Timber.tag("BleManager").d("Device：${bleDevice.name}")
                    scanDevices.postValue(bleDevice)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopScan() {
        BleManager.getInstance().cancelScan()
    }

    /**
     * The flag is set before the scan is cancelled, so a rescan that is still pending sees it and
     * does not start a new scan during the connection.
     */
    fun cannectDevice(item: BleDevice) {
        showDialog(StringUtils.getString(R.string.蓝牙连接_连接中))
        cannectDeviceStatus = true
        BleManager.getInstance().cancelScan()
        mAction.value = BluetoothListAction("finish_scan")
        BleManager.getInstance().connect(item, object : BleGattCallback() {
            override fun onStartConnect() {
            }

            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                // Clearing the flag lets a delayed rescan that has not yet fired start scanning
                // again after a failure.
                cannectDeviceStatus = false
                dismissDialog()
                ToastUtils.showShort(R.string.蓝牙连接_连接失败)
            }

            override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                dismissDialog()
                cannectDeviceStatus = false
                ToastUtils.showShort(R.string.蓝牙连接_连接成功)
                if (bleDevice != null) {
                    connectDevice.value = bleDevice
                }
            }

            // A disconnect only closes the dialog; cannectDeviceStatus and connectDevice keep
            // their values.
            override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                dismissDialog()
            }
        })
    }
}
