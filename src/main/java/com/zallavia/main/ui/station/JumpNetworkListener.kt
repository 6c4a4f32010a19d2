/*
 * On confirm, calls the held activity's jumpNetworkConfiguration with sn, which may be null; this
 * listener does not close the dialog.
 */
package com.zallavia.main.ui.station

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MessageDialog

/**
 * 跳转到配网设置页面
 */
class JumpNetworkListener(private val activity: StationDetailActivity, private val sn: String?) : MessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) {
        activity.jumpNetworkConfiguration(sn)
    }
}
