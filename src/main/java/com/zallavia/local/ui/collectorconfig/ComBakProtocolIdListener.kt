/*
 * Handles a pick in the backup serial protocol menu. The position indexes
 * fragment.mSelectedProtocolList, so the menu must list that list in the same order. The matching
 * protocolId is stored and its label is shown.
 */
package com.zallavia.local.ui.collectorconfig

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MenuDialog

/**
 * describe:选择备用串口的协议（与主协议菜单同一列表）
 */
class ComBakProtocolIdListener(private val fragment: AddDeviceFragment) : MenuDialog.OnListener<String> {

    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        fragment.mCurrentDeviceConfig.comParamBak?.protocolidUartBak = fragment.mSelectedProtocolList[position].protocolId
        fragment.sbComBakProtocolidUart.setRightText(data)
        dialog?.dismiss()
    }
}
