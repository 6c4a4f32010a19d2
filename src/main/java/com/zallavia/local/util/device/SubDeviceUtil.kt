/*
 * Holds shared navigation state for the sub-device and slave-machine screens. DeviceUtil reads
 * enterSubDevice, enterSlaveMachine and the inverter records here to decide which device its
 * queries describe.
 */
package com.zallavia.local.util.device

import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean

object SubDeviceUtil {

    //子设备下全部逆变器
    var inverterDevice: LocalDeviceBean.LocalDeviceItem? = null

    //子设备协议类
    var protocolContent: ProtocolContentBean? = null

    //是否已经进入子设备 默认false
    var enterSubDevice = false

    ///********二层能流图专用********
    /**
     * ？二层能流图主协议帧类
     */
    var mainProtocolContent: ProtocolContentBean? = null
    //******************************

    /**
     * 第一次解析xml得到的从机协议帧
     */
    var mainFrameProtocolContent: ProtocolContentBean? = null

    /**
     * 从机tab专用 第二次解析xml得到的从机协议帧
     */
    var slaveProtocolContent: ProtocolContentBean? = null

    /**
     * 进入tab从机首页
     */
    var enterSlaveMachine: Boolean = false

    /**
     * 进入tab从机，选择的从机设备,请注意判空，自行赋值
     */
    var slaveInverterDevice: LocalDeviceBean.LocalDeviceItem? = null

    /**
     * Clears only the sub-device inverter, its protocol and both entry flags. mainProtocolContent,
     * mainFrameProtocolContent, slaveProtocolContent and slaveInverterDevice keep their values.
     */
    fun initInfo() {
        //子设备下信息置空
        inverterDevice = null
        protocolContent = null
        enterSubDevice = false

        //从机tab信息
        enterSlaveMachine = false
    }
}
