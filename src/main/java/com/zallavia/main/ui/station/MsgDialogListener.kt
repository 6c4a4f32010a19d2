/*
 * Scroll-message dialog listener whose confirm handler is empty, so confirming runs no action
 * here.
 */
package com.zallavia.main.ui.station

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog

/**
 * 滚动消息弹框点击事件监听
 */
class MsgDialogListener : ScrollMessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) {
    }
}
