/*
 * Paged request listing a plant's other devices, searched by keyword and filtered by status and
 * device type; status and deviceType may each hold several comma-separated codes, and an empty
 * status means all.
 */
package com.zallavia.main.ui.device

import com.hjq.http.config.IRequestApi

//其他设备列表
class GetOtherListApi : IRequestApi {

    //电站ID
    public var plantId : Long = 0

    //页码
    public var pageNumber : Int = 0

    //每页条数
    public var pageSize : Int = 0

    //筛选设备状态，可以传多个，通过逗号分隔，0-正常，1-离线，空-全部
    public var status : String = ""

    //搜索设备名称、逆变器序列号、采集器序列号
    public var keyword : String = ""

    //筛选设备类型，可以传多个，通过逗号分隔，species-环境监测仪、power-电表，抄表、acTower-交流汇流箱，抄表、dcTower-直流汇流箱，抄表、acCollector-交流汇流箱采集器，抄表、dcCollector-直流汇流箱采集器，抄表、powerSys-三相不平衡，非抄表、fdi-FDI周界安防，非抄表、pve-PVE光伏环境优化器，非抄表、meteo-气象仪，非抄表、dry-干接点，抄表、anti-防逆流，抄表、pcs-电池PCS，非抄表、acMiniTower-小型交流汇流箱（动环箱），非抄表、smartVoltmeter-智能电压表，非抄表、environment-环境检测，非抄表、bms-电池电压，非抄表
    public var deviceType : String = ""


    /**
     * Path of the other-device list endpoint.
     */
    override fun getApi(): String {
        return "/app/device/getOtherDevice"
    }
}
