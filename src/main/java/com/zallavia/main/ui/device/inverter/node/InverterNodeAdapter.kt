package com.zallavia.main.ui.device.inverter.node

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Device list as expandable nodes: a device row and its action row.
 */
class InverterNodeAdapter(isUserRole: Boolean, isInverterOrVirtual: Boolean) : BaseNodeAdapter() {

    init {
        addFullSpanNodeProvider(InverterRootNodeProvider(isUserRole))
        addNodeProvider(InverterItemNodeProvider(isUserRole, isInverterOrVirtual))
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int =
        if (data[position] is InverterRootNode) 0 else 1
}
