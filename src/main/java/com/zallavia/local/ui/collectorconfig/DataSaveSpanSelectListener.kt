/*
 * Writes the picked data-save span into the fragment's current device base parameters and mirrors
 * it on the fragment's span SettingBar.
 */
package com.zallavia.local.ui.collectorconfig

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MenuDialog

class DataSaveSpanSelectListener(

    private var selectStringList: ArrayList<String>,
    private val fragment: AddDeviceFragment
) :
    MenuDialog.OnListener<String> {

    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        // The position indexes selectStringList, so it must list the menu entries in order, each
        // an integer string, since toInt throws otherwise.
        val dataSaveSpan = selectStringList[position]
        fragment.mCurrentDeviceConfig.base_param?.datasave_span = dataSaveSpan.toInt()
        fragment.sbDataSaveSpan.setRightText(dataSaveSpan)
    }

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
        dialog?.dismiss()
    }
}
