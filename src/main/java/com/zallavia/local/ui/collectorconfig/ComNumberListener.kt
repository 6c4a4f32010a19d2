/*
 * Stores a COM number chosen from a menu in comParam.uiCom and the fragment label. When
 * mConfigType is 2, it also sets mComPort.
 */
package com.zallavia.local.ui.collectorconfig

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MenuDialog

/**
 * describe:选择COM号
 */
class ComNumberListener(private val fragment: AddDeviceFragment) : MenuDialog.OnListener<String> {

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
    }

    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {

        if (fragment.mConfigType == 2) {
            // Numbers are the menu position plus one, so position 0 gives COM 1 and "1".
            fragment.mComPort = (position + 1).toString()
        }

        fragment.mCurrentDeviceConfig.comParam?.uiCom = position + 1
        fragment.sbComNumber.setRightText(data)
        dialog?.dismiss()

    }
}
