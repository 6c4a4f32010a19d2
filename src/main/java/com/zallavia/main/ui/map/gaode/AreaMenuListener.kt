/*
 * Writes the chosen area label to tvArea and stores the matching CurrencyCodeBean as selectArea.
 */
package com.zallavia.main.ui.map.gaode

import com.hjq.base.BaseDialog
import com.map.gaodemap.addstation.bean.CurrencyCodeBean
import com.hjq.demo.ui.dialog.MenuDialog

class AreaMenuListener(
    private val activity: AddStationGaodeActivity,
    private val list: List<CurrencyCodeBean>
) : MenuDialog.OnListener<String> {
    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
    }

    /**
     * The list must follow the menu's order, since position indexes it directly, and an
     * out-of-range position throws. An empty label is ignored once the dialog has closed.
     */
    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        dialog?.dismiss()
        if (data.isNotEmpty()) {
            activity.tvArea?.text = data
            activity.selectArea = list[position]
        }
    }
}
