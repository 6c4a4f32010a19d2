/*
 * Holds the state and actions behind the Bluetooth device list screen, which observers read
 * through three live data fields. requestDeviceInfo passes the connected BleDevice list to a
 * BluetoothAnalysisDevice, whose listener callbacks fill bluetoothDevices and then set
 * completeAnalysis. connectDevice stores the chosen device, broadcasts a start-listening event and
 * routes to the Bluetooth login screen.
 */
package com.zallavia.local.ui.bluetoothmain.module

import com.blankj.utilcode.util.ActivityUtils
import com.clj.fastble.data.BleDevice
import com.hjq.base.util.LocationUtils
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.other.RouteMrg
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.analysis.bluetooth.BluetoothAnalysisDevice
import com.zallavia.local.util.analysis.bluetooth.bean.BleConnectDevice
import com.zallavia.local.util.analysis.bluetooth.listener.BluetoothAnalysisDeviceListener
import com.zallavia.local.util.device.DeviceUtil
import org.greenrobot.eventbus.EventBus

class BluetoothMainVm  : BaseVM() {
    val mAction = BaseLiveData<SelectModeAction>()
    val bluetoothDevices = BaseLiveData<List<BleConnectDevice>>()
    val completeAnalysis = BaseLiveData<Boolean>()

    /**
     * 打开GPS设置界面
     */
    fun openSettingGps(requestCode:Int){
        LocationUtils.openGpsSettings(ActivityUtils.getTopActivity(),requestCode)
    }

    fun openSettingBluetooth(requestCode:Int){
        LocationUtils.openBluetoothSettings(ActivityUtils.getTopActivity(),requestCode)
    }

    fun connectDevice(item: BleConnectDevice) {
        DeviceUtil.updateDevice(item)
        // The outer event has type "bluetooth_model" and carries one nested event,
        // "bluetooth_start_listening", as its payload.
        EventBus.getDefault().post(ServiceEventBean("bluetooth_model",  arrayOf(ServiceEventBean("bluetooth_start_listening"))))
        // The route reads DeviceUtil.inverterDevice after updateDevice(item) has run; the !!
        // throws if it is still null at that point.
        RouteMrg.toLocalLoginBluetooth(DeviceUtil.inverterDevice!!)
    }

    fun requestDeviceInfo(allConnectedDevice:List<BleDevice>) {
        try {
            BluetoothAnalysisDevice().requestDeviceInfo(allConnectedDevice, object : BluetoothAnalysisDeviceListener {
                override fun getBluetoothDevice(devices: MutableList<BleConnectDevice>) {
                    // toMutableList publishes a new list instance, not the analyzer's own mutable
                    // list.
                    bluetoothDevices.value = devices.toMutableList()
                }

                override fun completeAnalysis() {
                    completeAnalysis.value = true
                }
            })
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
