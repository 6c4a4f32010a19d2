package com.zallavia.main.ui.device.logger.node

import android.view.View
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.device.DeviceAction
import org.greenrobot.eventbus.EventBus

/**
 * The action row under a collector: show the devices behind it, or unbind it (write permission
 * needed); the list screen acts on the posted events.
 */
class LoggerItemNodeProvider : BaseNodeProvider() {

    init {
        addChildClickViewIds(R.id.tv_logger_item_devices, R.id.tv_logger_item_unbind)
    }

    override val itemViewType: Int = 1

    override val layoutId: Int = R.layout.item_logger_item

    override fun convert(helper: BaseViewHolder, item: BaseNode) {}

    override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val node = data as LoggerItemNode
        val event = when {
            view.id == R.id.tv_logger_item_devices -> DeviceAction("ACTION_OPEN_LOGGER_RELEVANCE_DIALOG", node.loggerSn)
            node.wpermission -> DeviceAction("ACTION_UNBIND_COLLECTOR", node.loggerId)
            else -> DeviceAction("ACTION_UNBIND_COLLECTOR_NO_PERMISSION")
        }
        EventBus.getDefault().post(event)
    }
}
