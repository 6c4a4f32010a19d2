/*
 * Confirm handler that just closes the dialog; a null dialog is ignored.
 */
package com.zallavia.main.ui.home.main

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MessageDialog

/**
 * 消息弹窗点击关闭的监听器
 */
class MessageDismissListener : MessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) {
        dialog?.dismiss()
    }
}
