/*
 * Handles a pick in the backup serial port menu. The picked position is stored as the port number
 * in comParamBak, the row shows the picked text, and the menu closes.
 */
package com.zallavia.local.ui.collectorconfig

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MenuDialog

/**
 * describe:选择备用串口号
 */
class ComBakNumberListener(private val fragment: AddDeviceFragment) : MenuDialog.OnListener<String> {

    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        // uiComBak is one-based, so position 0 stores 1.
        fragment.mCurrentDeviceConfig.comParamBak?.uiComBak = position + 1
        fragment.sbComBakNumber.setRightText(data)
        dialog?.dismiss()
    }
}
