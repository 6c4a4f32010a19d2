/*
 * Stores the chosen collection interval in base_param.intervaltime and shows it in the fragment
 * label.
 */
package com.zallavia.local.ui.collectorconfig

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MenuDialog

/**
 * describe:修改采集间隔
 */
class IntervalTimeListener(private val selectStringList: ArrayList<String>, private val fragment: AddDeviceFragment) :
    MenuDialog.OnListener<String> {

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
        dialog?.dismiss()
    }

    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {

        // The value is read from selectStringList by position, not taken from data, so the list
        // must match the menu order. It stays a string and is not parsed.
        val strIntervalTime = selectStringList[position]
        fragment.mCurrentDeviceConfig.base_param?.intervaltime = strIntervalTime
        fragment.sbIntervalTime.setRightText(strIntervalTime)
    }
}
