package com.zallavia.main.ui.device.logger.node

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Collector list as expandable nodes: a collector row and its action row.
 */
class LoggerNodeAdapter : BaseNodeAdapter() {

    init {
        addFullSpanNodeProvider(LoggerRootNodeProvider())
        addNodeProvider(LoggerItemNodeProvider())
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int =
        if (data[position] is LoggerRootNode) 0 else 1
}
