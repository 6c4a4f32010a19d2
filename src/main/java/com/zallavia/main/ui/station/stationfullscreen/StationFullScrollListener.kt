/*
 * Confirming the scroll message dialog only dismisses it.
 */
package com.zallavia.main.ui.station.stationfullscreen

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog

class StationFullScrollListener : ScrollMessageDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?) {
        dialog?.dismiss()
    }

}
