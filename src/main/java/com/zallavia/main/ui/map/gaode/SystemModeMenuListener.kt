/*
 * Sets tvSystem to the chosen label and mSelectSystemModeType to the entry at the same position in
 * mSystemModeList.
 */
package com.zallavia.main.ui.map.gaode

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MenuDialog

class SystemModeMenuListener(private val activity: AddStationGaodeActivity) : MenuDialog.OnListener<String> {
    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
    }

    /**
     * The dialog closes even for an empty label, which changes nothing.
     */
    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        dialog?.dismiss()
        if (data.isNotEmpty()) {
            activity.tvSystem?.text = data
            activity.mSelectSystemModeType = activity.mSystemModeList[position]
        }
    }
}
