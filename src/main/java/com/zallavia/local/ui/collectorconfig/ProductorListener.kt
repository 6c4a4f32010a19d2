/*
 * Handles a pick in the manufacturer menu. It records the manufacturer in the fragment and in
 * base_param. It then refills the fragment's selected protocol list, which the protocol menus
 * index by position, and applies that list's first protocol.
 */
package com.zallavia.local.ui.collectorconfig

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MenuDialog

/**
 * describe:选择厂家：协议列表换成该厂家的协议，并选中其第一个协议
 */
class ProductorListener(private val fragment: AddDeviceFragment) : MenuDialog.OnListener<String> {

    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        // Returns without closing the menu when protocol_list is null or the position has no
        // entry.
        val productor = fragment.mAllProtocolList.protocol_list?.getOrNull(position) ?: return
        fragment.mSelectedProductor = productor
        fragment.mCurrentDeviceConfig.base_param?.productor = productor.productor
        fragment.mCurrentDeviceConfig.base_param?.productor_name = productor.company
        fragment.sbProductor.setRightText(productor.company)
        // Clearing first keeps the previous manufacturer's protocols out of the list.
        // ComBakProtocolIdListener reads this same list by position.
        fragment.mSelectedProtocolList.clear()
        productor.protocol?.let { fragment.mSelectedProtocolList.addAll(it) }
        // Runs ProtocolSelectListener at position 0, so choosing a manufacturer applies its first
        // protocol as if the user had picked it. An empty protocol list leaves the protocol
        // unchanged.
        fragment.mSelectedProtocolList.firstOrNull()?.let {
            ProtocolSelectListener(fragment).onSelected(dialog, 0, it.protocol_name)
        }
        dialog?.dismiss()
    }
}
