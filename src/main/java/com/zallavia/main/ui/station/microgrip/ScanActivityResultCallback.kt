/*
 * Activity result callback for the QR scan: only result code 10011 is acted on, passing the
 * "result" extra as sn to the activity view model's addCollector for the current station.
 */
package com.zallavia.main.ui.station.microgrip

import android.content.Intent
import com.hjq.base.BaseActivity

//扫描二维码后的回调
class ScanActivityResultCallback(private val activity:MicroGridStationActivity) : BaseActivity.OnActivityCallback {

    override fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == 10011) {
            val sn = data?.getStringExtra("result")
            activity.getVM().addCollector(
                activity.lifecycleOwner,
                activity.context,
                activity.stationId,
                sn.toString()
            )
        }
    }
}
