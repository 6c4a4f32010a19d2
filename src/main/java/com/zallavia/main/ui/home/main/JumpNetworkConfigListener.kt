/*
 * Confirm handler that sends the fragment to network configuration for the serial number given at
 * construction.
 */
package com.zallavia.main.ui.home.main

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MessageDialog

class JumpNetworkConfigListener(private val fragment: SingleStationHomeFragment,private val sn:String): MessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) {
        fragment.jumpNetworkConfiguration(sn)
    }
}
