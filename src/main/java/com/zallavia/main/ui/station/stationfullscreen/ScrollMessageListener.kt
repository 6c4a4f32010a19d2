/*
 * Dismisses the scroll message dialog when it is confirmed, and does nothing else.
 */
package com.zallavia.main.ui.station.stationfullscreen

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog

class ScrollMessageListener : ScrollMessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) {
        dialog?.dismiss()
    }

}
