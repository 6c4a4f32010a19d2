/*
 * Message dialog listener that, on confirm, sends the fragment to network configuration for the
 * serial number it was given.
 */
package com.zallavia.main.ui.home.main

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MessageDialog

class NetworkConfigListener(private val fragment: SingleMicroStationFragment, private val sn: String) :
    MessageDialog.OnListener {
    override fun onConfirm(dialog: BaseDialog?) {
        fragment.jumpNetworkConfiguration(sn)
    }

}
