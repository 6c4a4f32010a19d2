package com.zallavia.main.ui.device.battery

/**
 * A battery's self-discharge rate per month of a year.
 */
class SelfDischargeRateBean {
    var data: BatteryInfoBean.SocPointBean? = null
}
