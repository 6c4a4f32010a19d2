/*
 * Walks a list of BLE devices one at a time, reading a fixed series of values from each and
 * collecting the results in connectedDevices for a listener. For each device,
 * requestDeviceInfo(BleDevice) finds its read and write characteristics, keeps them in a
 * BleConnectDevice held in currentDevice, and opens communication through a
 * BluetoothCommunicationDevice whose callbacks drive everything after that. step_type is the
 * shared state. startWriteDeviceData sends the read for the current step, dealReceiveData parses
 * the reply for that step, and dealNextWhite picks the next step. The steps run in the order
 * upgrade status, device type, version, then SN. Each device ends in dealNextDevice, either on a
 * failure or after its result is stored, which advances index until the list runs out and the
 * listener gets the collected devices.
 */
package com.zallavia.local.util.analysis.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import android.text.TextUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.AnalysisDeviceSNType
import com.zallavia.local.util.analysis.bean.AnalysisDeviceType
import com.zallavia.local.util.analysis.bean.FaultRecordCountType
import com.zallavia.local.util.analysis.bluetooth.bean.BleConnectDevice
import com.zallavia.local.util.analysis.bluetooth.listener.BluetoothAnalysisDeviceListener
import com.zallavia.local.util.analysis.bluetooth.listener.BluetoothCommunicationListener
import com.zallavia.local.util.bluetooth.BluetoothConfig
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import timber.log.Timber

/**
 * Desc 解析单个设备的所有信息
 *
 */
class BluetoothAnalysisDevice {
    val TAG = "BluetoothAnalysisDevice"

    //解析设备数据类
    var communicationDevice: BluetoothCommunicationDevice? = null

    //当前解析的设备
    var currentDevice:BleConnectDevice? = null

    //需要解析的设备
    var devices:List<BleDevice>? = null

    //当前解析的设备下标
    var index:Int = 0
    /**
     * Kept for the whole pass over the list and cleared once the result has been reported, so
     * later calls through it do nothing.
     */
    var listener:BluetoothAnalysisDeviceListener? = null

    //请求数据步骤
    val STEP_SN = 0x10
    /**
     * The values only act as tags compared in when blocks; SN has the lowest value but is
     * requested last.
     */
    val STEP_VERSION = 0x11
    val STEP_DEVICE_TYPE = 0x12
    val STEP_UPDATE = 0x13


    /**
     * Not cleared when a new pass starts, so results build up across calls and are kept unique by
     * MAC in dealNextWhite.
     */
    var connectedDevices:ArrayList<BleConnectDevice> = ArrayList()

    /**
     * Starts at -1, which no step handler matches, until notifySuccess sets the first step.
     */
    var step_type = -1

    // 开始获取所有设备信息
    fun requestDeviceInfo(devices:List<BleDevice>?,listener:BluetoothAnalysisDeviceListener?){
        // For a null or empty list only completeAnalysis fires; getBluetoothDevice is not called
        // and no stored state changes.
        if(devices == null ||devices.isEmpty()){
            Timber.tag(TAG).d("requestDeviceInfo: 获取设备列表为空")
            listener?.completeAnalysis()
        }else{
            // Restarts from the first device but keeps earlier entries in connectedDevices.
            index = 0
            this.devices = devices
            this.listener = listener
            startAnalysisDevice()
        }
    }

    private fun startAnalysisDevice(){
        // A null list counts as size 0 and so finishes at once.
        if(index>=(devices?.size?:0)){
            index = 0
            Timber.tag(TAG).d("requestDeviceInfo: 解析设备信息结束：${connectedDevices.size}")
            listener?.getBluetoothDevice(connectedDevices)
            listener?.completeAnalysis()
            this.listener = null
        }else{
            devices?.get(index)?.let {
                Timber.tag(TAG).d("requestDeviceInfo: 开始解析设备:${it.name}")
                this.requestDeviceInfo(it)
            }
        }
    }

    /**
     * Shared exit for every per-device outcome, both the failure callbacks and the last step of a
     * device.
     */
    fun dealNextDevice() {
        index++
        startAnalysisDevice()
    }

    // 获取单个设备信息
    fun requestDeviceInfo(device:BleDevice) {
        val gatt = BleManager.getInstance().getBluetoothGatt(device)
        val gattServices = gatt.services
        var readCharacteristic:BluetoothGattCharacteristic? = null
        var writeCharacteristic:BluetoothGattCharacteristic? = null

        if (gattServices != null) {
            for ((j, service) in gattServices.withIndex()) {
                //找到可读可写属性的特征
                if (service.uuid.toString() == BluetoothConfig.BLE_SERVICE) {
                    val characteristics = service.characteristics
                    // Each characteristic is checked against both read UUIDs and both write UUIDs;
                    // if several match, the last one met in iteration order wins.
                    for ((i, characteristic) in characteristics.withIndex()) {
                        if (BluetoothConfig.BLE_READ_CHARACTER_UUID == characteristic.uuid.toString()) {
                            readCharacteristic = characteristic
                        }
                        if (BluetoothConfig.BLE_READ_CHARACTER_UUID_1 == characteristic.uuid.toString()) {
                            readCharacteristic = characteristic
                        }
                        if(BluetoothConfig.BLE_WRITE_CHARACTER_UUID == characteristic.uuid.toString()) {
                            writeCharacteristic = characteristic
                        }
                        if (BluetoothConfig.BLE_WRITE_CHARACTER_UUID_1 == characteristic.uuid.toString()) {
                            writeCharacteristic = characteristic
                        }
                    }
                }
            }
        }
        // Either characteristic stays null when no UUID matched.
        currentDevice = BleConnectDevice(device).also {
            it.setReadCharacteristic(readCharacteristic)
        }
        currentDevice?.setWriteCharacteristic(writeCharacteristic)

        // A new communication object replaces the previous one for each device, and its callbacks
        // act on this instance's currentDevice and step_type.
        communicationDevice = BluetoothCommunicationDevice(device).also {
            it.requestDeviceInfo(object : BluetoothCommunicationListener {
                override fun receivedData(device: BleDevice, receivedData: String) {
                    dealReceiveData(receivedData)
                }

                override fun notifySuccess(device: BleDevice) {
                    // The upgrade-status read is always the first request after notifications are
                    // enabled.
                    step_type = STEP_UPDATE
                    startWriteDeviceData()
                }

                // Notification, communication and illegal-device failures all skip the device
                // without adding it to connectedDevices.
                override fun notifyFail(device: BleDevice) {
                    Timber.tag(TAG).d("开启通知失败:${device.name}")
                    dealNextDevice()
                }

                override fun writeDataFail(device: BleDevice, writeData: String, description: String){

                }

                override fun writeDataSuccess(device: BleDevice, writeData: String){

                }

                override fun communicationFailure(device: BleDevice) {
                    Timber.tag(TAG).d("通讯失败:${device.name}")
                    dealNextDevice()
                }

                override fun illegalDevice(device: BleDevice) {
                    Timber.tag(TAG).d("不合法设备:${device.name}")
                    dealNextDevice()
                }
            })
        }
    }

    private fun dealReceiveData(receiveData:String) {
        //检测是否升级
        if (step_type == STEP_UPDATE) {
            // Each branch parses the reply with the analyser for the step that sent the request,
            // then calls dealNextWhite to move on.
            FaultRecordCountType(null, receiveData, object : AnalysisListener {
                override fun getResult(result: AnalysisResultBean?) {

                    // Only an Int result of 1 or 2 marks the device as upgradable; a missing or
                    // non-Int value becomes -1 and marks it as not upgradable.
                    val isUpdate = result?.data as? Int ?: -1

                    //修改设备支持升级的状态
                    if (isUpdate == 1 || isUpdate == 2) {
                        currentDevice?.setUpdate(true)
                    } else {
                        currentDevice?.setUpdate( false)
                    }

                    Timber.tag(TAG).d("升级状态：${isUpdate};${result?.failTip}")
                    //请求下一个参数
                    dealNextWhite()
                }

            }).startAnalysis()
        } else if (step_type == STEP_DEVICE_TYPE) { //检测设备类型
            AnalysisDeviceType(null, receiveData, object: AnalysisListener {
                override fun getResult(result: AnalysisResultBean?) {
                    // The raw type code is stored even when it is null, which makes dealNextWhite
                    // send the type read again. The readable name falls back to failTip, then to a
                    // string resource.
                    val info = result?.data as? String
                    var devType = ProtocolUtil.getDeviceTypeName(info)
                    if (devType.isNullOrEmpty()) {
                        devType = result?.failTip ?: StringUtils.getString(R.string.未发现设备)
                    }
                    currentDevice?.setDevType(info)

                    currentDevice?.setDeviceTypeDesc(devType)

                    Timber.tag(TAG).d("设备类型：${devType};${result?.failTip}")
                    //请求下一个参数
                    dealNextWhite()
                }
            }).startAnalysis()
        } else if (step_type == STEP_SN) { //检测设备SN参数
            AnalysisDeviceSNType(null, receiveData, object : AnalysisListener {
                override fun getResult(result: AnalysisResultBean?) {
                    val deviceSN = result?.data as? String
                    Timber.tag(TAG).d("解析串号：" + receiveData + ";" + deviceSN)
                    currentDevice?.setSn(deviceSN)
                    Timber.tag(TAG).d("设备串号：${deviceSN};${result?.failTip}")
                    // Setting the step back to VERSION sends dealNextWhite down its version
                    // branch. Because the stored version was already accepted, that branch sends
                    // the SN read again instead of recording the device.
                    if (deviceSN == null) {
                                step_type = STEP_VERSION
                            }
                    //请求下一个参数
                    dealNextWhite()
                }
            }).startAnalysis()
        } else if (step_type == STEP_VERSION) { //检测设备版本号
            // The version reply is parsed with the same analyser used for the SN.
            AnalysisDeviceSNType(null, receiveData, object : AnalysisListener {
                override fun getResult(result: AnalysisResultBean?) {
                    val deviceVersion = result?.data as? String
                    currentDevice?.setVersion(deviceVersion)
                    Timber.tag(TAG).d("设备版本：${deviceVersion};${result?.failTip}")
                    //请求下一个参数
                    dealNextWhite()
                }
            }).startAnalysis()
        }
    }

    private fun startWriteDeviceData() {
        // Each step maps to one read command addressed to DeviceUtil.getAddress(); any other step
        // value gives an empty string, which is still passed on to writeDeviceData.
        val readData = when (step_type) {
            STEP_UPDATE -> {
                Instruct.newReadCmd(DeviceUtil.getAddress(), 3, 13590, 1) // 获取固件是否升级状态
            }
            STEP_DEVICE_TYPE -> {
                Instruct.newReadCmd(DeviceUtil.getAddress(), 4, 4850, 3)	//获取设备类型
            }
            STEP_SN -> { //获取设备SN
                // The SN register depends on the type code and the version read earlier. For
                // "00200003", version "V3.0" has 3 as its first digit, so 4825 is used, while
                // "V2.1" gives 2, so 4875 is used. For "00200002" and "00210005" it is 4875, and
                // for every other type it is 4825.
                val cmd = if ("00200003" == (currentDevice?.getDevType())) {
                    val version = currentDevice?.getVersion() ?: ""
                    val matches = RegexUtils.getMatches("[0-9]", version)
                    if (matches?.isNotEmpty() == true && NumberUtil.parseInt(matches[0]) >= 3) {
                        Instruct.newReadCmd(DeviceUtil.getAddress(), 4, 4825, 10)
                    } else {
                        Instruct.newReadCmd(DeviceUtil.getAddress(), 4, 4875, 10)
                    }
                } else {
                    if ("00200002" == currentDevice?.getDevType() || "00210005" == currentDevice?.getDevType()) {
                        Instruct.newReadCmd(DeviceUtil.getAddress(), 4, 4875, 10)
                    } else {
                        Instruct.newReadCmd(DeviceUtil.getAddress(), 4, 4825, 10)
                    }
                }
                Timber.tag(TAG).d("获取串号的指令：${cmd};机器型号：${currentDevice?.getDevType()}")
                cmd
            }
            STEP_VERSION->{
                Instruct.newReadCmd(DeviceUtil.getAddress(), 4, 4853, 5)
            }
            else ->{
                ""
            }
        }
        // The reply comes back through receivedData into dealReceiveData, which closes the
        // request/parse loop.
        communicationDevice?.writeDeviceData(readData)
    }

    /**
     * Chooses the next step from the one just parsed and sends its read, or finishes the device
     * when no further step applies.
     */
    private fun dealNextWhite(){
        when (step_type) {
            STEP_UPDATE -> {
                step_type = STEP_DEVICE_TYPE
                startWriteDeviceData()
            }
            STEP_DEVICE_TYPE -> {
                // If the type is empty, the step stays DEVICE_TYPE and the same type read is sent
                // again.
                if (!TextUtils.isEmpty(currentDevice?.getDevType())) {
                    step_type = STEP_VERSION
                }
                startWriteDeviceData()
            }
            STEP_VERSION -> {
                // 开始SN解析
                if (!TextUtils.isEmpty(currentDevice?.getVersion())) {
                    // 版本号以V开头时才解析
                    val startsWithV = currentDevice?.getVersion()?.uppercase()?.startsWith("V")
                    // A version not starting with "V" or "v" is not read further: the SN is never
                    // requested for it, and the device is skipped like one that fails.
                    if (startsWithV == true) {
                        step_type = STEP_SN
                    } else {
                        dealNextDevice()
                        return
                    }
                }
                // If the version is empty, the step stays VERSION and the version read is sent
                // again; otherwise the SN read is sent.
                startWriteDeviceData()
            }
            else -> {
                // Reached after a non-null SN, when step_type is still STEP_SN. A device whose MAC
                // is already listed has its entry replaced by the new result, and an unseen one is
                // appended.
                var isNewDevice = true
                connectedDevices.forEachIndexed { index, bleDevice ->
                    if (currentDevice?.getBleDevice()?.getMac() == bleDevice?.getBleDevice()?.getMac()) {
                        isNewDevice = false
                        // 用最新解析结果替换已存在的同一设备
                        connectedDevices[index] = currentDevice!!
                    }
                }
                if (isNewDevice && currentDevice != null) {
                    connectedDevices.add(currentDevice!!)
                }

                // Only this path and the failure callbacks advance to the next device.
                dealNextDevice()
            }
        }
    }

}
