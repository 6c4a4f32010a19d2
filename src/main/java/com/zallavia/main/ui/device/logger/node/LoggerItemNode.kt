/*
 * Holds the collector's SN, id and write flag, which the row's clicks send; it has no children.
 */
package com.zallavia.main.ui.device.logger.node

import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * The action row under a collector.
 */
class LoggerItemNode : BaseNode() {
    override val childNode: MutableList<BaseNode>? = null
    var loggerSn: String = ""
    var loggerId: Long = 0
    var wpermission: Boolean = false
}
