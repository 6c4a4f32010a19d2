/*
 * Holds one battery's response as nested nullable beans. KeyData groups figures as value-unit
 * pairs, runData lists named rows, and socPoint holds axis label and value lists. Every field
 * starts null, so readers must check each level.
 */
package com.zallavia.main.ui.device.battery

/**
 * One battery of a storage device: key figures, run data points and the day's SOC curve.
 * regulatoryInfo "1" means the battery reports its self-discharge rate.
 */
class BatteryInfoBean {
    var batterySN: String? = null
    var fabricationDate: String? = null
    var regulatoryInfo: String? = null
    var keyData: KeyData? = null
    var runData: ArrayList<RunDataItem>? = null
    var socPoint: SocPointBean? = null

    class KeyData {
        var batteryPower: ValueUnit? = null
        var soc: ValueUnit? = null
        var soh: ValueUnit? = null
        var todayCharge: ValueUnit? = null
        var todayDischarge: ValueUnit? = null
        var totalCharge: ValueUnit? = null
        var totalDischarge: ValueUnit? = null
        var capacityTotal: ValueUnit? = null
        var selfDischargeRate: ValueUnit? = null
        var cycleNum: ValueUnit? = null
        var depthDischargeNum: ValueUnit? = null
    }

    /**
     * Value and unit are both strings; no number is parsed here.
     */
    class ValueUnit {
        var value: String? = null
        var unit: String? = null
    }

    class RunDataItem {
        var name: String? = null
        var value: String? = null
        var unit: String? = null
    }

    /**
     * SelfDischargeRateBean reuses this class for its monthly rate data.
     */
    class SocPointBean {
        var xAxisData: ArrayList<String>? = null
        var yAxisData: ArrayList<String>? = null
    }
}
