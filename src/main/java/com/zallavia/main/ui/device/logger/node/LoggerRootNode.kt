package com.zallavia.main.ui.device.logger.node

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Top row of a collector in the collector list; statueCode 1 is online, 2 offline.
 */
class LoggerRootNode(
    override val childNode: MutableList<BaseNode>?,
    val sn: String?,
    val deviceType: String?,
    val statueCode: Int,
    val stationName: String?
) : BaseExpandNode()
