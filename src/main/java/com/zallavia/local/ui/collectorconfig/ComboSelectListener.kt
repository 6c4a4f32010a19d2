/*
 * Stores the value of the menu option picked for a combo-box parameter on its bean and shows the
 * picked text on the SettingBar.
 */
package com.zallavia.local.ui.collectorconfig

import android.view.View
import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.widget.layout.SettingBar

class ComboSelectListener(
    private var view: View?,
    private val bean: ExternParamBean.ComboBoxBean?
) :
    MenuDialog.OnListener<String> {

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
    }

    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {

        if (view is SettingBar) {
            val item = bean?.list?.get(position)
            // The position indexes bean.list, so that list must match the menu order; a missing
            // item or a null value stores an empty string.
            val value = item?.value ?: ""

            bean?.`val` = value
            (view as SettingBar).setRightText(data)
        }

        dialog?.dismiss()
    }
}
