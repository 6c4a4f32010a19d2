/*
 * Keeps the currently selected device in shared mutable fields: deviceBean for the smart-device
 * side and inverterDevice for the inverter side, both filled together by updateDevice from a BLE
 * connection. Most queries first check SubDeviceUtil's enterSubDevice and enterSlaveMachine flags,
 * in that order. When either flag is set, they read SubDeviceUtil's inverter records instead of
 * the local ones, so those flags must be correct before any query. The remember-password and
 * cookie calls only forward to KC541DeviceUtil.
 */
package com.zallavia.local.util.device

import com.hjq.base.util.NumberUtil
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.systemmodekc541.bean.SystemModeType
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.analysis.bluetooth.bean.BleConnectDevice
import com.zallavia.local.util.wifi.bean.DeviceBean

object DeviceUtil {

    //逆变器设备信息
    var inverterDevice: LocalDeviceBean.LocalDeviceItem? = null

    //智能设备信息
    var deviceBean: DeviceBean? = null

    //Wifi名称
    var wifiName: String? = null

    //扫描设备序列号
    var scanSn: String? = null


    /**
     * Returns false when no device has been selected yet, as does isUpdateSuccess.
     */
    fun isUpdate(): Boolean {
        return if (null != deviceBean) deviceBean!!.isUpdate else false
    }


    fun isUpdateSuccess(): Boolean {
        return if (null != deviceBean) deviceBean!!.isUpdateSuccess else false
    }

    /**
     * Picks the address source in priority order: sub device, then slave machine, then a fixed 1
     * in "bluetooth_model", then the local inverter. A null record or null addr falls back to 1.
     */
    fun getAddress(): Int {
        var address: Int
        if (SubDeviceUtil.enterSubDevice) {
            address = SubDeviceUtil.inverterDevice?.addr?.toInt() ?: 1
            return address
        }
        if (SubDeviceUtil.enterSlaveMachine) {
            address = SubDeviceUtil.slaveInverterDevice?.addr?.toInt() ?: 1
            return address
        }
        if (ModelUtil.getModel() == "bluetooth_model") {
            return 1
        }
        address = inverterDevice?.addr?.toInt() ?: 1
        return address
    }


    /**
     * Replaces both beans with new objects rather than editing the old ones. This resets status,
     * updateProgress and downloadProgress to 0 and copies the BLE device and its read and write
     * characteristics.
     */
    fun updateDevice(item: BleConnectDevice) {

        deviceBean = DeviceBean().apply {
            sn = item.sn
        }
        deviceBean?.apply {
            devcieType = item.devType
        }
        deviceBean?.apply {
            version = item.version
        }
        deviceBean?.apply {
            status = 0
        }
        deviceBean?.apply {
            updateProgress = 0
        }
        deviceBean?.apply {
            downloadProgress = 0
        }
        deviceBean?.apply {
            bleDevice = item.bleDevice
        }
        deviceBean?.apply {
            readCharacteristic = item.readCharacteristic
        }
        deviceBean?.apply {
            writeCharacteristic = item.writeCharacteristic
        }

        inverterDevice = LocalDeviceBean.LocalDeviceItem().apply {
            sn = item.sn
        }
        inverterDevice?.apply {
            deviceType = item.devType
        }
        inverterDevice?.apply {
            deviceTypeDesc = item.deviceTypeDesc
        }
        inverterDevice?.apply {
            prw = item.version
        }
        inverterDevice?.apply {
            // The address is fixed at "1", which matches the value getAddress returns in
            // "bluetooth_model".
            addr = "1"
        }

    }


    /**
     * Reports false while a sub device or slave machine is entered, even if deviceBean has isDB 5.
     * The Pure variant ignores those flags.
     */
    fun isKC541Device(): Boolean {
        return if (!SubDeviceUtil.enterSubDevice && !SubDeviceUtil.enterSlaveMachine) {
            null != deviceBean && deviceBean!!.isDB == 5
        } else false
    }

    //只查看传入的设备是不是541
    fun isKC541Device(device: DeviceBean?): Boolean {
        return null != device && device.isDB == 5
    }

    fun isKC541DevicePure(): Boolean {
        return null != deviceBean && deviceBean!!.isDB == 5
    }


    /**
     * Works like isKC541Device but tests isDB == 3 instead of 5.
     */
    fun isEuropeanStorageDevice(): Boolean {
        return if (!SubDeviceUtil.enterSubDevice && !SubDeviceUtil.enterSlaveMachine) {
            null != deviceBean && deviceBean!!.isDB == 3
        } else false
    }

    fun isEuropeanStorageDevicePure(): Boolean {
        return null != deviceBean && deviceBean!!.isDB == 3
    }

    /**
     * 是否为外部设备
     */
    fun isExternalEquipment(deviceType: String?): Boolean {
        return "90050001" == deviceType
    }


    /**
     * Returns the exact opposite of isTCP for the same source, so any comm_type other than 1
     * counts as RTU. For example, comm_type "1" gives isTCP true and isRTU false.
     */
    fun isRTU(): Boolean {
        if (SubDeviceUtil.enterSubDevice) {
            return 1 != NumberUtil.parseInt(SubDeviceUtil.inverterDevice?.comm_type)
        }
        return if (SubDeviceUtil.enterSlaveMachine) {
            1 != NumberUtil.parseInt(SubDeviceUtil.slaveInverterDevice?.comm_type)
        } else 1 != NumberUtil.parseInt(
            inverterDevice?.comm_type
        )
    }

    fun isTCP(): Boolean {
        if (SubDeviceUtil.enterSubDevice) {
            return 1 == NumberUtil.parseInt(SubDeviceUtil.inverterDevice?.comm_type)
        }
        return if (SubDeviceUtil.enterSlaveMachine) {
            1 == NumberUtil.parseInt(SubDeviceUtil.slaveInverterDevice?.comm_type)
        } else 1 == NumberUtil.parseInt(
            inverterDevice?.comm_type
        )
    }

    //是否为BMS设备
    fun isBMSDevice(): Boolean {
        // Compares the deviceType of whichever record is active against the same code that
        // isExternalEquipment uses.
        return if (SubDeviceUtil.enterSubDevice) {
            "90050001" == SubDeviceUtil.inverterDevice?.deviceType
        } else if (SubDeviceUtil.enterSlaveMachine) {
            "90050001" == SubDeviceUtil.slaveInverterDevice?.deviceType
        } else "90050001" == inverterDevice?.deviceType
    }

    fun getSystemMode(): Int {
        // Gives -1 when deviceBean is null, so isMultSystem is false unless -1 equals MULTI_MODE.
        return if (null != deviceBean) deviceBean!!.sysMode else -1
    }

    fun isMultSystem(): Boolean {
        return getSystemMode() == SystemModeType.MULTI_MODE
    }

    fun getKC541DeviceName(): String {
        // Returns an empty string when there is no device or no name.
        return deviceBean?.name ?: ""
    }

    /**
     * The calls below all delegate to KC541DeviceUtil, which persists them in MMKV.
     */
    fun saveRememberPassword(account: String, password: String) {
        KC541DeviceUtil.saveRememberPassword(account, password)
    }

    fun removeRememberPasswordKC541() {
        KC541DeviceUtil.removeRememberPassword()
    }

    fun isRememberPasswordKC541(): Boolean {
        return KC541DeviceUtil.isRememberPassword()
    }

    fun getAccountKC541(): String {
        return KC541DeviceUtil.getAccount()
    }

    fun getPasswordKC541(): String {
        return KC541DeviceUtil.getPassword()
    }

    fun setKC541Cookie(cookie: String?) {
        KC541DeviceUtil.setCookie(cookie)
    }

    fun getKC541Cookie(): String {
        return KC541DeviceUtil.getCookie()
    }

}
