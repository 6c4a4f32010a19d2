/*
 * Stores a COM number from the supplied list in base_param and shows the chosen text. When
 * mConfigType is 2, the same number is also kept as mComPort.
 */
package com.zallavia.local.ui.collectorconfig

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MenuDialog

/**
 * describe:选择COM号
 */
class BaseComListListener(private val fragment: AddDeviceFragment, private val baseComIntArray: ArrayList<Int>) :
    MenuDialog.OnListener<String> {

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
    }

    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        if (fragment.mConfigType == 2) {
            fragment.mComPort = baseComIntArray[position].toString()
        }
        // The position indexes baseComIntArray, so for a list [2, 4], position 1 stores 4.
        fragment.mCurrentDeviceConfig.base_param?.com_num = baseComIntArray[position]
        fragment.sbBaseComList.setRightText(data)
        dialog?.dismiss()
    }
}
