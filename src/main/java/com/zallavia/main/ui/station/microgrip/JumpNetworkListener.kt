/*
 * Dialog confirm listener that passes the stored sn to the activity's network configuration jump,
 * without dismissing the dialog here.
 */
package com.zallavia.main.ui.station.microgrip

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MessageDialog

class JumpNetworkListener(private val activity: MicroGridStationActivity,private val sn:String): MessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) {
        activity.jumpNetworkConfiguration(sn)
    }


}
