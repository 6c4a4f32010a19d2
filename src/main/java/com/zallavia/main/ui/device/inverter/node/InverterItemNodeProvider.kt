/*
 * Renders the action row under a device, showing its SN and a follow or unfollow label that
 * depends on followed being 1. A tap on the label does not call back to the list. It posts an
 * ACTION_START_COLLECT DeviceAction on the default EventBus, and the list screen confirms and
 * performs the change.
 */
package com.zallavia.main.ui.device.inverter.node

import android.view.View
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R
import com.zallavia.main.ui.device.DeviceAction
import org.greenrobot.eventbus.EventBus

/**
 * The action row under a device: follow or unfollow (not for owners, and only in the device
 * lists), which the list screen confirms through an ACTION_START_COLLECT event.
 */
class InverterItemNodeProvider(private val isUserRole: Boolean, private val isInverterOrVirtual: Boolean) : BaseNodeProvider() {

    init {
        addChildClickViewIds(R.id.tv_inverter_item_follow)
    }

    override val itemViewType: Int = 1

    override val layoutId: Int = R.layout.item_inverter_item

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val node = item as InverterItemNode
        helper.setText(R.id.tv_inverter_item_sn, node.sn)
        // The label is hidden for the user role, and in lists other than the inverter or virtual
        // ones.
        helper.setGone(R.id.tv_inverter_item_follow, isUserRole || !isInverterOrVirtual)
        helper.setText(R.id.tv_inverter_item_follow,
            if (node.followed == 1) R.string.关注_取消关注 else R.string.关注_关注)
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val node = data as InverterItemNode
        // The payload holds three strings: device id, current followed value and adapter position.
        // A followed device 42 at position 3 gives ["42", "1", "3"].
        EventBus.getDefault().post(DeviceAction("ACTION_START_COLLECT",
            arrayListOf(node.deviceId.toString(), node.followed.toString(), position.toString())))
    }
}
