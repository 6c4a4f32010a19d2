/*
 * Message-dialog listener whose confirm only closes the dialog; a null dialog is ignored.
 */
package com.zallavia.main.ui.station

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MessageDialog

/**
 * 关闭弹框的监听事件
 */
class DismissListener: MessageDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
