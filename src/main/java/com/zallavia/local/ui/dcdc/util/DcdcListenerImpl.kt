/*
 * Implements DcdcListener by posting each result on the default EventBus instead of calling a page
 * directly. All three callbacks go through post. post wraps the payload in a LocalEventBean tagged
 * dcdc_battery_number, dcdc_battery_info or dcdc_battery_save_info, and wraps that bean in another
 * LocalEventBean keyed by the current model.
 */
package com.zallavia.local.ui.dcdc.util

import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.dcdc.bean.DCDCAddressBean
import com.zallavia.local.ui.dcdc.bean.DCDCNumberBean
import com.zallavia.local.ui.dcdc.listener.DcdcListener
import com.zallavia.local.util.ModelUtil
import org.greenrobot.eventbus.EventBus

/**
 * 把 DCDC 各步结果作为本地事件发给页面（DC/AC 地址配置 DCACUtil 同用）
 */
class DcdcListenerImpl : DcdcListener {

    override fun setBatteryNumber(success: Boolean, errorTip: String?) = post("dcdc_battery_number", DCDCNumberBean(success, errorTip))

    override fun getBatteryInfo(info: MutableList<DCDCAddressBean>) = post("dcdc_battery_info", info)

    override fun saveBatteryInfo(result: Boolean, errorTip: String?) = post("dcdc_battery_save_info", DCDCNumberBean(result, errorTip))

    private fun post(type: String, data: Any?) {
        // Subscribers must unwrap two levels: first the outer event by model, then the inner event
        // by type string to reach data.
        EventBus.getDefault().post(LocalEventBean(ModelUtil.getModel(), LocalEventBean(type, null, data)))
    }
}
