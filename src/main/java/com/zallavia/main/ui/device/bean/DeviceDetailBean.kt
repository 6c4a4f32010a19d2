package com.zallavia.main.ui.device.bean

/**
 * A device's detail as /app/device/getDeviceDetailData returns it: identity, state (0/2 running,
 * 1 offline, 3 alarm), live values and the control entries the server offers for it.
 */
class DeviceDetailBean {
    val sn: String? = null
    val deviceName: String? = null
    val deviceType: Int? = null
    val deviceTypeName: String? = null
    val deviceModel: String? = null
    val collectorSn: String? = null
    val createTime: String? = null
    var ratedPower: String? = null
    var deviceState: Int? = null
    val wpermission: Boolean? = null
    val deviceRunningData: DeviceRunningData? = null
    val deviceSettingInfos: ArrayList<DeviceEnterSettingBean>? = null

    class DeviceRunningData {
        var onOffStatus: String? = null
        var followed: Int? = null
        val isDeviceUpgrade: Boolean? = null
        val maxPower: String? = null
        val currentPower: String? = null
        val currentPowerUnit: String? = null
        val generated: String? = null
        val generatedUnit: String? = null
        val selfUse: String? = null
        val selfUseUnit: String? = null
        val workModeValDesc: String? = null
        val soc: String? = null
        val socUnit: String? = null
        val chargeDischarge: Int? = null
    }

    /**
     * One entry of the control list: typeCode says which screen it opens.
     */
    class DeviceEnterSettingBean {
        var typeCode: Int = 0
        var typeName: String? = null
        var value: String? = null
        var unit: String? = null
        var bg: Int? = null
    }
}
