package com.zallavia.main.ui.device.bean

/**
 * A device's detail as /app/device/getDeviceDetailData returns it: identity, state (0/2 running,
 * 1 offline, 3 alarm), live values and the control entries the server offers for it. All var: the
 * app's JSON parser fills a bean through its setters.
 */
class DeviceDetailBean {
    var sn: String? = null
    var deviceName: String? = null
    var deviceType: Int? = null
    var deviceTypeName: String? = null
    var deviceModel: String? = null
    var collectorSn: String? = null
    var createTime: String? = null
    var ratedPower: String? = null
    var deviceState: Int? = null
    var wpermission: Boolean? = null
    var deviceRunningData: DeviceRunningData? = null
    var deviceSettingInfos: ArrayList<DeviceEnterSettingBean>? = null

    class DeviceRunningData {
        var onOffStatus: String? = null
        var followed: Int? = null
        var isDeviceUpgrade: Boolean? = null
        var maxPower: String? = null
        var currentPower: String? = null
        var currentPowerUnit: String? = null
        var generated: String? = null
        var generatedUnit: String? = null
        var selfUse: String? = null
        var selfUseUnit: String? = null
        var workModeValDesc: String? = null
        var soc: String? = null
        var socUnit: String? = null
        var chargeDischarge: Int? = null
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
