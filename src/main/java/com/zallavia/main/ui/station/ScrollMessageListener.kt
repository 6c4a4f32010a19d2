/*
 * Scroll-message listener whose confirm does nothing and whose cancel uses the interface default.
 */
package com.zallavia.main.ui.station

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog

class ScrollMessageListener :
        ScrollMessageDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?) {

    }

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
    }


}
