/*
 * An event holder posted on EventBus, whose properties are set only at construction.
 */
package com.zallavia.local.base.keyevent.bean

/**
 * 服务发往界面的设备事件：外层 type 为模式（wifi_model / bluetooth_model），keyEvent 为各事件（type 为事件键，data 为数据）
 */
class LocalEventBean(val type: String?, val keyEvent: Array<LocalEventBean>?, val data: Any?) {
    /**
     * Wraps a single event in a one-element array.
     */
    constructor(model: String?, event: LocalEventBean, data: Any? = null) : this(model, arrayOf(event), data)

    /**
     * contentToString prints the nested events instead of the array reference.
     */
    override fun toString() = "LocalEventBean(type=$type, keyEvent=${keyEvent?.contentToString()}, data=$data)"
}
