/*
 * Built as an outer bean carrying the model and an array of inner command beans. Each inner bean
 * is made with the primary constructor, where unset data and filePath are null and isStart is
 * true. For example, ServiceEventBean(model, ServiceEventBean("stop_queue")) sends one stop
 * command.
 */
package com.zallavia.local.base.keyevent.bean

/**
 * 界面发往 LocalService 的命令：外层 type 为模式，keyEvent 为各命令（type 为命令键，data 为数据）
 */
class ServiceEventBean(
    val type: String,
    var data: Any? = null,
    var filePath: String? = null,
    var isStart: Boolean = true
) {
    var keyEvent: Array<out ServiceEventBean?>? = null

    constructor(model: String, keyEvent: Array<out ServiceEventBean?>?) : this(model) {
        this.keyEvent = keyEvent
    }

    constructor(model: String, event: ServiceEventBean) : this(model, arrayOf(event))

    override fun toString() = "ServiceEventBean(type=$type, keyEvent=${keyEvent?.contentToString()}, data=$data)"

    companion object {
        /**
         * Key strings; code in these files also writes some of them as literals, so changing a
         * value means changing those literals too.
         */
        const val update_info = "update_info"
        const val update_info_collect = "update_info_collect"
        const val stop_queue = "stop_queue"
        const val device_info = "device_info"
        const val device_offline = "device_offline"
        const val start_upgrade = "start_upgrade"
        const val start_upgrade_collect = "start_upgrade_collect"
    }
}
