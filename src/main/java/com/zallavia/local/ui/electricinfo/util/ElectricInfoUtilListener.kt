/*
 * Wraps the result in an inner LocalEventBean typed electric_info, wraps that again with the
 * current model, and posts it on the default EventBus.
 */
package com.zallavia.local.ui.electricinfo.util

import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.util.ModelUtil
import org.greenrobot.eventbus.EventBus

/**
 * 把电量统计结果作为本地事件（electric_info）发给页面
 */
class ElectricInfoUtilListener : ElectricInfoListener {
    override fun electricData(data: Any?) {
        EventBus.getDefault().post(LocalEventBean(ModelUtil.getModel(), LocalEventBean("electric_info", null, data)))
    }
}
