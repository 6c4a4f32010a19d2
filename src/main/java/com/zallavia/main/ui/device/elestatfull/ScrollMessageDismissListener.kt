/*
 * Closes the scrolling message dialog when its confirm action is chosen and does nothing else.
 */
package com.zallavia.main.ui.device.elestatfull

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog

class ScrollMessageDismissListener : ScrollMessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) { dialog?.dismiss() }
}
