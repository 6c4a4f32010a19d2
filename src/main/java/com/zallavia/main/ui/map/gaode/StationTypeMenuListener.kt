package com.zallavia.main.ui.map.gaode

import com.hjq.base.BaseDialog
import com.map.gaodemap.addstation.bean.CurrencyCodeBean
import com.map.gaodemap.dialog.MenuDialog

class StationTypeMenuListener(
    private val activity: AddStationGaodeActivity,
    private val list: List<CurrencyCodeBean>
) : MenuDialog.OnListener<String> {
    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
    }

    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        dialog?.dismiss()
        // An empty label keeps the earlier station type.
        if (data.isNotEmpty()) {
            activity.tvStationType?.text = data
            // position indexes list, so the menu must be built from list in the same order.
            activity.selectStationType = list[position]
        }
    }
}
