/*
 * Saves the chosen GOOSE network port as its menu position in gooseParam.netCom and shows the
 * chosen text.
 */
package com.zallavia.local.ui.collectorconfig

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MenuDialog

/**
 * describe:goose 网口选择
 */
class GooseNetComListener(private val fragment: AddDeviceFragment) : MenuDialog.OnListener<String> {

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
        dialog?.dismiss()
    }

    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        // No offset is added here, unlike ComNumberListener, so the first item stores 0.
        fragment.mCurrentDeviceConfig.gooseParam?.netCom = position
        fragment.sbGooseNetCom.setRightText(data)
        dialog?.dismiss()
    }
}
