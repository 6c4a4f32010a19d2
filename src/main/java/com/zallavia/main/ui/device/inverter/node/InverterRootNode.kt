package com.zallavia.main.ui.device.inverter.node

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Top row of a device in the device lists; its child is the row of actions. statueCode 1 is
 * offline, 2 normal, 3 abnormal.
 */
class InverterRootNode(
    override val childNode: MutableList<BaseNode>?,
    val deviceId: String?,
    val deviceName: String?,
    val deviceTypeName: String?,
    val deviceModel: String?,
    var deviceType: String?,
    val statusDescription: String?,
    var statueCode: Int,
    val sn: String?,
    val isWpermission: Boolean
) : BaseExpandNode()
