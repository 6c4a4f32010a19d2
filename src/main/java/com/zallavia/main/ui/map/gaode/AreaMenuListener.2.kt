package com.zallavia.main.ui.map.gaode

import com.hjq.base.BaseDialog
import com.map.gaodemap.addstation.bean.CurrencyCodeBean
import com.map.gaodemap.dialog.MenuDialog

/**
 * Menu positions must follow the same order as areas.
 */
class AreaMenuListener(private val activity: AddStationGaodeActivity,private val areas:List<CurrencyCodeBean>) : MenuDialog.OnListener<String> {
    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        dialog?.dismiss()
        // An empty choice still closes the dialog but keeps the previous area.
        if (data.isNotEmpty()) {
            activity.tvArea?.text = data
            // An out-of-range position throws here.
            activity.selectArea = areas[position]
        }
    }
}
