package com.zallavia.main.ui.device.inverter.node

import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * The action row under a device: follow state (1 followed) and what the row needs to act.
 */
class InverterItemNode : BaseNode() {
    override val childNode: MutableList<BaseNode>? = null
    var deviceId: Long = 0
    var sn: String = ""
    var stateCode: Int = 0
    var wpermission: Boolean = false
    var followed: Int = 0

    @set:JvmName("changeFollowed")
    var isFollowed: Int
        get() = followed
        set(value) {
            followed = value
        }
}
