/*
 * Holds one device's identity, upgrade progress and optional BLE handles. WifiDeviceBean fills the
 * identity fields, and WifiDeviceUtil writes status and the two progress values.
 */
package com.zallavia.local.util.wifi.bean

import android.bluetooth.BluetoothGattCharacteristic
import com.clj.fastble.data.BleDevice

class DeviceBean {

    var deviceModel: String?=null;

    var name:String?=null
    var sn:String?=null
    var version:String?=null
    var inv: List<InvBean>? = null;

    var status: Int = 0//升级状态
    var updateProgress: Int = 0//直流升级进度
    var downloadProgress: Int = 0//交流升级进度
    var upgradeType: String? = null // 升级类型
    var devcieType: String? = null // 设备类型
    var sysMode: Int = -1
    var isDB: Int = 0
    var hwType: Int = 0


    var bleDevice: BleDevice? = null
    var readCharacteristic: BluetoothGattCharacteristic? = null
    var writeCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Status 1 or 2 counts as upgrading and 3 as finished, matching the codes dealDeviceUpdateInfo
     * copies in.
     */
    val isUpdate: Boolean
        get() = status == 1 || status == 2

    val isUpdateSuccess: Boolean
        get() = status==3

    override fun toString(): String {
        return "{sn:" + sn + "-devcieType:"+devcieType+"-version:"+version+"}--isUpdate:" + isUpdate
    }
}
